#!/usr/bin/env bash
# Prepares the Android host of the tests in TARGET (the build directory).
# Links src/main/res and src/main/AndroidManifest.xml into TARGET/app.apk with Debian's aapt2.
# Each resource keeps the id that the given R.java holds: a --stable-ids file is made from it
# (every class but styleable) and no second R is generated. Robolectric reads the APK through
# com/android/tools/test_config.properties on the test class path.
# Builds the stand-in of the plug-in's native library "pay" into TARGET/native with gcc and the
# JDK's headers (JAVA_HOME, the second argument).
# Makes TARGET/stub-tls.p12 with the JDK's keytool: the stand-in server's own key and certificate,
# for every host name of stubs/hosts; the tests' JVM trusts it (pom.xml's argLine).
set -euo pipefail
cd "$(dirname "$0")/.."
out=$1
jdk=$2
mkdir -p "$out/native"
rm -f "$out/stub-tls.p12"
"$jdk/bin/keytool" -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server \
    -ext "SAN=$(awk '!/^#/ && NF == 2 {printf "%sdns:%s", n++ ? "," : "", $2}' stubs/hosts)" \
    -keystore "$out/stub-tls.p12" -storetype PKCS12 -storepass stub-tls -keypass stub-tls
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/native/libpay.so" stubs/native/pay.c
mkdir -p "$out/test-classes/com/android/tools"
awk '/public static final class /{type=$5}
     type != "styleable" && $4 == "int" && $6 == "=" {sub(";", "", $7); printf "com.telrenex.ksb:%s/%s = 0x%08x\n", type, $5, $7}' \
    src/main/java/com/telrenex/ksb/R.java > "$out/stable-ids.txt"
rm -f "$out/res.zip"
aapt2 compile --dir src/main/res -o "$out/res.zip"
aapt2 link -o "$out/app.apk" -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml --stable-ids "$out/stable-ids.txt" "$out/res.zip"
unzip -o -q "$out/androidx-monitor/monitor.aar" classes.jar -d "$out/androidx-monitor"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/app.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.telrenex.ksb
PROPS
