/*
 * Acts as a drop-down selector built on a text view. setItems supplies the strings. A click builds
 * a popup list once and shows it below the view. Choosing an entry sets the text, records the
 * position and notifies the optional callback. The popup is cached in mPopw and rebuilt only after
 * setItems clears it, so a new array takes effect on the next click.
 */
package com.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telrenex.ksb.R;

public class SMSpinner extends TextView implements View.OnClickListener{

	private String[] mItems;

	private PopupWindow mPopw;
	/**
	 * Stays -1 until items are set; setItems and each popup build set it to 0 when there is at
	 * least one item.
	 */
	private int mCurrentPosition = -1;
	private ItemClickCallBack mItemClickCallBack;
	private Context mContext;
	
	public SMSpinner(Context context) {
		super(context);
		mContext = context;
		initClickListener();
	}

	public SMSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initClickListener();
	}
	
	public SMSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initClickListener();
	}

	/**
	 * Making the view clickable and its own listener routes every tap to onClick.
	 */
	void initClickListener(){
		setSingleLine();
		setClickable(true);
		setOnClickListener(this);
	}
	
	public void setItemClickListener(ItemClickCallBack itemClickCallBack){
		mItemClickCallBack=itemClickCallBack;
	}
	
	public interface ItemClickCallBack{
		public void callback(SMSpinner agspinner,String item,int position);
	}
	
	public void setItems(String[] mItems){
		this.mItems = mItems;
		// Clearing the popup makes onClick rebuild the list from the new array. The array must be
		// non-null because its length is read; an empty array leaves the position unchanged.
		mPopw = null;
		if (mItems.length>0) {
			mCurrentPosition=0;
		}
	}
	
	
	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	@Override
	public void onClick(View v) {
		// Taps before setItems do nothing.
		if (null == mItems) {
			return;
		}
		
		int[] location = new int[2];
		getLocationOnScreen(location);
		if (null == mPopw) {
			ListView listView = (ListView) LayoutInflater.from(mContext).inflate(R.layout.spinner_list, null);
			ArrayAdapter<String> selectAdapter = new ArrayAdapter<String>(mContext,R.layout.telrenex_spinner_dropdown_item, mItems);
			listView.setAdapter(selectAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ArrayAdapter<String> adapter=(ArrayAdapter<String>) parent.getAdapter();
					String item=adapter.getItem(position);
					setText(item);
					// The position is saved before the callback runs, so a callback that reads
					// getCurrentPosition sees the new choice.
					mPopw.dismiss();
					mCurrentPosition=position;
					if (null!=mItemClickCallBack) {
						mItemClickCallBack.callback(SMSpinner.this,item,position);
					}
				}});
			
			// Each rebuild starts again at the first entry.
			if (mItems.length>0) {
				listView.setSelection(0);
				mCurrentPosition=0;
			}
			int width=getWidth();
			int height=getHeight();
			// Popup height is a multiple of the view's own height: three times for fewer than four
			// items, five otherwise. A 40 px view gives 120 px for 3 items and 200 px for 10.
			if (mItems.length<4) {
				height=height*3;
			}else {
				height=height*5;
			}
			mPopw=new PopupWindow(listView, width, height);
			// A touch anywhere on the root view closes an open popup. It returns false so the
			// touch still reaches its normal handler. This replaces any touch listener already set
			// on the root view.
			getRootView().setOnTouchListener(new View.OnTouchListener() {  
	            @SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) {  
	                if (mPopw.isShowing()) {
	                    mPopw.dismiss();  
	                }
	                return false;  
	            }  
	        }); 
			mPopw.setBackgroundDrawable(getResources().getDrawable(R.drawable.agspinner_bg_normal));
			mPopw.setFocusable(true);
			mPopw.setTouchable(true);
			mPopw.setOutsideTouchable(false);
			mPopw.setTouchInterceptor(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A touch reported as outside the popup closes it and is consumed; other
					// touches go on to the list.
					if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						mPopw.dismiss();
						return true;
					}
					return false;
				}});
			mPopw.update();
		}
		// Places the popup at the view's screen x and its bottom edge y, shifted up by a fixed 200
		// px.
		mPopw.showAtLocation(getRootView(), Gravity.NO_GRAVITY, location[0], location[1]+getHeight()-200);
		
	}

}
