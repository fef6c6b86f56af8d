/*
 * Shows an about page with fixed introduction, disclaimer and company texts and a version line,
 * and offers website, phone and email rows that hand off to other apps through intents. onCreate
 * wires the views, sizes the header from the screen width and puts a touch listener on the scroll
 * view that closes the page on a rightward swipe. onClick handles the three rows and the back
 * button, all of which use this activity as their click listener.
 */
package com.garteno.apparatus.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garteno.apparatus.BaseActivity;
import com.garteno.apparatus.R;

public class About_Activity extends BaseActivity {
private TextView introduction;
private TextView disclaimer;
private RelativeLayout netaddress;
private RelativeLayout phone;
private RelativeLayout email;
private String introductionText = "		星河在线（www.portal.example）是中国第一家科学仪器专业门户网站。\n"
		+ "		自1999年开通以来，一直“以信息化带动中国科学仪器行业的健康快速发展”为宗旨，以“互动、创新、整合”为服务理念，致力于为科学仪器行业提供专业化的信息服务和网络应用技术服务。\n"
		+ "		截止2012年底，网站注册仪器厂商已达2万余家，个人注册会员超过130万名。\n"
		+ "		全站日均IP：10万，日均PV：330万，是目前访问量最高的科学仪器专业门户网站。";
private String disclaimerText = "		星河在线全部内容仅供参考，请正确理解和借鉴本网站相关内容。\n"
		+ "		任何因使用本网站而产生的纠纷、争议、侵权、索赔等事宜，本网站不承担任何责任。\n"
		+ "		星河在线对本网站上所有内容包括但不限于网站运营或本网站上的信息、内容、材料或产品，不提供任何明示或暗示的担保。\n"
		+ "		星河在线对任何损失或任何由于使用本网站而引起的损失，包括但不限于直接的、间接的、偶然的、惩罚性的和/或引发的损失，不承担任何责任。";
private String companyText="©星河在线股份公司";
private TextView version;
private TextView companyname;
private TextView back;
private RelativeLayout base_header;
private ScrollView scrollview;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.about);
	introduction = (TextView) findViewById(R.id.jj);
	disclaimer = (TextView) findViewById(R.id.sm);
	back = (TextView) findViewById(R.id.back_btn);
	back.setOnClickListener(this);
	back.setVisibility(View.VISIBLE);
	version=(TextView) findViewById(R.id.version);
	companyname=(TextView) findViewById(R.id.companyname);
	version.setText("Version "+getVerName());
	companyname.setText(companyText);
	base_header=(RelativeLayout) findViewById(R.id.base_header);
	// The header spans the full width and keeps a 480:68 proportion; on a 720-pixel display its
	// height is 720 / 480 * 68 = 102.
	base_header.setLayoutParams(new LinearLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(),
			(int) (getWindowManager().getDefaultDisplay().getWidth() / 480.0F * 68.0F)));
	netaddress = (RelativeLayout) findViewById(R.id.re_net);
	phone = (RelativeLayout) findViewById(R.id.re_phone);
	email = (RelativeLayout) findViewById(R.id.re_email);
	email.setOnClickListener(this);
	phone.setOnClickListener(this);
	netaddress.setOnClickListener(this);
	introduction.setText(introductionText);
	disclaimer.setText(disclaimerText);
	scrollview=(ScrollView) findViewById(R.id.scrollview1);
	scrollview.setOnTouchListener(new View.OnTouchListener() {
	    // Fields of the listener instance, so the point stored on ACTION_DOWN is still there when
	    // ACTION_UP arrives.
	    float x1, x2;
	    float y1, y2;
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	        switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                x1 = event.getX();
	                y1 = event.getY();
	                break;
	            case MotionEvent.ACTION_UP:
	                x2 = event.getX();
	                y2 = event.getY();
	                // 判断左右滑动
	                if (x2 - x1 > 100 && Math.abs(y2 - y1) < 40) {
	                	About_Activity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	                	About_Activity.this.finish();
	                }
	            	break;
	        }
	        // Returning false leaves the event unconsumed, so the ScrollView still scrolls as
	        // usual.
	        return false;
	    }
	});
}
              
@Override
public void onClick(View v) {
	  switch (v.getId()) {
	case R.id.re_net:
		Intent netintent=null;
		Uri uri=Uri.parse("http://www.portal.example");
		netintent=new Intent(Intent.ACTION_VIEW,uri);
		startActivity(netintent);
		break;
	case R.id.re_phone:
		Intent phoneintent=null;
		Uri phone=Uri.parse("tel:"+"000-00000000");
		// ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
		// call.
		phoneintent=new Intent(Intent.ACTION_DIAL,phone);
		startActivity(phoneintent);
		break;
	case R.id.re_email:
		   try {
		   Intent email = new Intent(android.content.Intent.ACTION_SEND);    
           // 设置邮件格式 
           email.setType("plain/text");    
           // 设置邮件默认地址
           String[] emailReceiver =  new String[]{ "contact@portal.example" };    
           email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReceiver);		    
		   // The chooser lets the user pick which app sends the message, with the recipient
		   // already filled in from the EXTRA_EMAIL array.
		   startActivity(Intent.createChooser(email, "请选择邮件发送软件"));}
		   catch (Exception e) {
			}
		    break;
	case R.id.back_btn:
		  // Closes the page like the swipe does, but without the custom slide animation.
		  finish();
		  break; 
	default:
		break;
}
}
}
