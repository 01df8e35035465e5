/*
 * Shows the screen reached after registration. Its button opens MainActivity and closes this
 * screen. The Back key uses a two-press exit: the first press arms a static flag that a timer
 * clears two seconds later, and a second press inside that window finishes the activity and ends
 * the process.
 */
package com.telrovik.shenxian.cyx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class FinishRegActivity extends Activity {

	
	
	private Button sureBtn;
	
	/**
	 * Static, so the armed state is shared by every instance of this class; it is set on the UI
	 * thread and cleared on the Timer's background thread.
	 */
	private static boolean isExit = false;
	
	
	
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.finish_reg);
        
        sureBtn=(Button) this.findViewById(R.id.sureBtn);
        sureBtn.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FinishRegActivity.this, MainActivity.class);
				FinishRegActivity.this.startActivity(intent);
				finish();
				
			}
		});
    }  
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // 按返回键时提示再按一次退出程序  
        if (keyCode == KeyEvent.KEYCODE_BACK  
                && event.getRepeatCount() == 0) {  
        	exitByClick();  
            return true;  
        }  
        return super.onKeyDown(keyCode, event);  
    }  
    
    private void exitByClick() {  
        if (isExit == false) {  
            isExit = true; // 准备退出  
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();  
            TimerTask task = null;  
            Timer tExit;  
            tExit = new Timer();  
            task = new TimerTask() {  

               @Override  
                public void run() {  
                  isExit = false; // 取消退出  
                 }  
           };  
           // Example: a press at 0 s arms the flag, a press at 1.5 s exits, and a press at 2.5 s
           // finds the flag cleared and shows the toast again.
           tExit.schedule(task, 2000); // 2秒后取消退出状态

        } else {  
		   this.finish();  
		   System.exit(0);  
        }  
  } 
    
}
