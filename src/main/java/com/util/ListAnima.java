/*
 * Builds view animations held in static fields. anima() returns a fresh layout controller that
 * grows list children with staggered starts. alpha(), rotate() and translate() each add their
 * animation to one shared AnimationSet and return it. Because that set is shared and never reset,
 * every call returns the same object carrying all animations added so far, so effects combine
 * across calls.
 */
package com.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class ListAnima {
	private static RotateAnimation rotate;
	private static TranslateAnimation translate;
	private static ScaleAnimation scale;
	private static AlphaAnimation alpha;
	private static AnimationSet animationSet;        //动画集合
	private static LayoutAnimationController lac;

	//动画1 缩放
	public static LayoutAnimationController anima(){
		// Scales height from 0 to full with width fixed, pivoting at the top-left corner by
		// default.
		scale = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
		scale.setDuration(300); 
		// The delay is a fraction of the 300 ms duration, so each child starts 0.1 × 300 = 30 ms
		// after the one before it.
		lac = new LayoutAnimationController(scale, 0.1f); 
		return lac;
	}
	
	public static AnimationSet alpha(){
		if(animationSet==null){
			// Passing true makes every added animation share the set's interpolator.
			animationSet = new AnimationSet(true); 
		}
		if(alpha==null){
			alpha = new AlphaAnimation(0.5f, 1.0f); 
		}
		alpha.setDuration(1000); 
		// The contains check stops repeated calls from adding the same fade twice.
		if(!animationSet.getAnimations().contains(alpha)){
			animationSet.addAnimation(alpha); 
		}
		
		return animationSet;
	}
	
	//动画2   旋转
	public static AnimationSet rotate(){
		if(animationSet==null){
			animationSet = new AnimationSet(true); 
		}
		if(rotate==null){
			rotate = new RotateAnimation(0.0f, 360.0f,
					Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f); 
		}
		rotate.setDuration(1000); 
		animationSet.addAnimation(rotate); 
		
		return animationSet;
	}
	
	//动画3   平移
	public static AnimationSet translate(){
		if(animationSet==null){
			animationSet = new AnimationSet(true); 
		}
		if(translate==null){
			// Moves from its own position to half its width right and one full height down.
			translate = new TranslateAnimation( Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 0.5f, 
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					1.0f); 
		}
		translate.setDuration(1000); 
		animationSet.addAnimation(translate); 
		
		return animationSet;
	}

}
