/*
 * Holds the endpoint addresses the app calls, each built by appending a script name to one shared
 * base, plus a separate upload address and small integer codes for the payment platforms. Nothing
 * here runs; other classes read these values when they build requests.
 */
package com.util;

//接口常量
public interface Constant {
	//网络请求serivce前缀
	String SERVICE = "https://m.pay.example/app/";
	
	/**
	 * Every endpoint below is the shared base plus a script name, so editing the base moves all of
	 * them at once. As interface fields they are compile-time constants copied into the classes
	 * that read them, so those classes need rebuilding after a change.
	 */
	String SERVICE_LOGIN_INIT = SERVICE + "login_init.asp";                //登陆参数
	String SERVICE_LOGIN = SERVICE + "login4.asp";                        //登陆页面
    
	String SERVICE_REG = SERVICE + "regSave1.asp";                        //注册提交
	String SERVICE_REG_CHECK = SERVICE + "regChk.asp";                    //注册验证
	
	String SERVICE_PINFO=SERVICE+"pinfo.asp";                             //  个人信息
	
	String SERVICE_DETAIL_LIST=SERVICE+"life_detailList.asp";             //财富清单【消费楼层】
	String SERVICE_DETAIL_SHOW = SERVICE+"life_detailShow.asp";           //消费楼层详情

	String SERVICE_MOBILE_LIST=SERVICE+"life_mobileList.asp";             //手机信息【消费楼层】
	String SERVICE_MOBILE_SHOW=SERVICE+"life_mobileShow.asp";             //手机充值页面
	String SERVICE_MOBILE_SAVE=SERVICE+"life_mobileSave.asp";             //手机充值提交
	
	String SERVICE_TRAN_LIST = SERVICE+"life_tranList.asp";               //交易、网银信息
	String SERVICE_TRAN_SHOW = SERVICE+"life_tranShow.asp";               //网银转账页面
	String SERVICE_TRAN_INIT=SERVICE+"life_tranInit.asp";                 //获取常用银行卡信息
	String SERVICE_TRAN_SAVE=SERVICE+"life_tranSave.asp";                 //网银转账提交
	
	String SERVICE_WITHDRAW_LIST = SERVICE+"withdrawList.asp";            //提现记录列表
	String SERVICE_WITHDRAW_SHOW = SERVICE+"withdrawShow.asp";            //提现申请页面
	String SERVICE_WITHDRAW = SERVICE+"withdraw.asp";                     //提现申请，验证页面
	String SERVICE_WITHDRAW_SAVE = SERVICE+"withdrawSave.asp";            //提现提交
	
	String SERVICE_PWD = SERVICE+"pwd.asp";                               //修改密码
	
	/**
	 * Resolves to the same script as SERVICE_post_SHOW; the two names give one endpoint.
	 */
	String SERVICE_AGREEMENT = SERVICE+"postShow.asp";                    //服务协议
	
	String SERVICE_RECHARGE = SERVICE+"recharge.asp";                     //钱宝记录
	String SERVICE_post_List = SERVICE+"postList.asp";                    //服务提示
	
	String SERVICE_RECHARGE_LIST = SERVICE+"rechargeList.asp";            //快速充值列表
	String SERVICE_RECHARGE_SHOW = SERVICE+"rechargeShow.asp";            //快速充值页面
	String SERVICE_RECHARGESAVE = SERVICE+"rechargeSave.asp";             //快速充值提交  第一步
	
	String SERVICE_RECHARGE_WAP=SERVICE+"rechargeWap.asp";                //手机WAP充值画面  专用
	
	String SERVICE_post_SHOW = SERVICE+"postShow.asp";                    //服务提示信息

	String SERVICE_PINFOSAVE=SERVICE+"pinfoSave.asp";                     //个人信息修改

	String SERVICE_PAYINFO=SERVICE+"payInfo.asp";
	String SERVICE_BANKINFO=SERVICE+"bankInfo.asp";                       //添加修改银行卡信息

	/**
	 * Uses its own host rather than the shared base, so changing the base leaves uploads where
	 * they are.
	 */
	String SERVICE_SaveFile="https://file.upload.example/saveFile.php";       //文件操作接口
						 
	//请求码
	int REQUEST_CODE_19PAY = 1;                   //平台支付代码
	/**
	 * The three codes are distinct values, so comparing a code tells the platforms apart.
	 */
	int REQUEST_CODE_BOOFOO = 2;                   //平台支付代码
	int REQUEST_CODE_CBAPAY = 3;                   //平台支付代码
}
