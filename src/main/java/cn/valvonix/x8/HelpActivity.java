/*
 * Help screen: sets the header text and shows one drawable as the content background.
 */
package cn.valvonix.x8;

import android.os.Bundle;

import cn.valvonix.x8.model.AbsActivity;

public class HelpActivity extends AbsActivity {
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);	  
		 setHeadText("帮  助");
		 content.setBackgroundResource(R.drawable.help);
	 }
}
