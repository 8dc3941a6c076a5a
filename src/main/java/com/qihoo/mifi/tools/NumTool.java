/*
 * Steps an integer by one in a chosen direction, keeps it within min and max, and repeats the step
 * while a control is held down. touchDown applies one step at once, then a Timer posts to the
 * Handler after 500 ms and every 60 ms after that, so repeated steps run on the Handler's looper
 * thread. touchUp cancels the timer. Every step reports the clamped value to the listener.
 */
package com.qihoo.mifi.tools;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class NumTool {
	private int currNum = 0;
	private int min = 0;
	private int max = 0;
	
	private Timer timer = null;
	
	
	/**
	 * Stays 0 until setPlus or setSubtract is called; a step then adds nothing but still clamps
	 * and notifies.
	 */
	int tag;//方向
	
	public NumTool(int currNum,int min,int max) {
		this.currNum = currNum;
		this.min = min;
		this.max = max;
	}

	public void setPlus(){
		tag = 1;
	}
	
	public void setSubtract(){
		tag = -1;
	}
	
	public void touchDown(){
		if(timer != null){
			timer.cancel();
		}

		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 500, 60);
		
		excute();
	}

	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that
	 * constructs this object.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			excute();
			return false;
		}
	});
	
	private void excute(){
		currNum += tag;
		if(currNum < min){
			currNum = min;
		}
		if(currNum > max){
			currNum = max;
		}
		if(numListener != null){
			numListener.onNum(currNum);
		}
	}
	
	public void touchUp(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	
	NumListener numListener;
	public void setNumListener(NumListener numListener) {
		this.numListener = numListener;
	}
	public interface NumListener{
		void onNum(int currNum);
	}
}
