/*
 * Runs the main screen: a pager of five fragment pages driven by a row of radio buttons, with a
 * title bar whose text and action button change per page. onCreate builds the views, fills the
 * pager through MyFragmentAdapter and opens the realtime message connection. onClick is the one
 * place that maps a button to a page index, sets the checked states and sends refresh broadcasts.
 * The index page calls back through clickCircleButton and clickMessageButton, which replay those
 * button clicks. clickMessageButton and onClick share the isPerformClick flag so that a replayed
 * message click skips its refresh broadcast.
 */
package com.dortatia.ren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPluginPlatformInterface;

import com.dortatia.ren.R;
import com.dortatia.ren.adapter.ChildAdapter;
import com.dortatia.ren.entity.FragmentEntity;
import com.dortatia.ren.fragment.CircleFragment;
import com.dortatia.ren.fragment.HomePageContactFragment;
import com.dortatia.ren.fragment.HomePageMessageFragment;
import com.dortatia.ren.fragment.HomePageSettingFragment;
import com.dortatia.ren.fragment.IndexPageAppFragment;
import com.dortatia.ren.service.RegisterMessageProcessor;
import com.dortatia.ren.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: HomePageActivity
 * @Description: 主界面
 */
public class HomePageActivity extends CommonActivity implements Handler.Callback, View.OnClickListener, IndexPageAppFragment.IHomePageOpsForHomePageActivity {
	private RadioButton message, notice, contact, circle, setting;
	public TextView messageNew;
	/**
	 * Returned and replaced through getHandler and setHandler; nothing here creates it.
	 */
	private Handler handler;
	private NoScrollViewPager viewPager;
	/**
	 * Set only by clickMessageButton just before it replays the message button, and cleared by the
	 * message case in onClick, so it stays true for a single click.
	 */
	private boolean isPerformClick;
	/**
	 * Page order of the pager; setViewpage fills it and the adapter keeps this same list.
	 */
	List<FragmentEntity> mlistFragmentEntity = new ArrayList<FragmentEntity>();
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page);
		assignViews();
		setViewpage();
		// Created here so it exists before onStart and onStop forward to it; onActivityResult also
		// passes request 10001 to it.
		pHuaweiPushInterface=new JPluginPlatformInterface(getApplicationContext());
		// 连接实时消息（登录后才有 token）
		new RegisterMessageProcessor(getCoreApplication().getPreferenceConfig().getString("server_message_address", ""), getCoreApplication().getPreferenceConfig().getString("access_token", ""), getApplicationContext()).start();
	}

	@Override public void onResume() {
		super.onResume();
	}

	private void assignViews() {
		findTitle();
		// go, back and title come from findTitle, so it must run before they are used.
		go.setOnClickListener(this);
		viewPager = (NoScrollViewPager) findViewById(R.id.fragment_activity_main_viewpager);
		message = (RadioButton) findViewById(R.id.message);
		message.setOnClickListener(this);
		notice = (RadioButton) findViewById(R.id.notice);
		notice.setOnClickListener(this);
		contact = (RadioButton) findViewById(R.id.contact);
		contact.setOnClickListener(this);
		circle = (RadioButton) findViewById(R.id.circle);
		circle.setOnClickListener(this);
		setting = (RadioButton) findViewById(R.id.setting);
		setting.setOnClickListener(this);

		messageNew = (TextView) findViewById(R.id.message_new);
		// The title back button stays hidden here; the system back key is handled by
		// onBackPressed.
		back.setVisibility(View.INVISIBLE);

	}

	@Override
	public void onBackPressed(){
		// Sends the task to the background instead of finishing, so the activity, its pager and
		// its pages survive a back press.
		moveTaskToBack(true);
	}

	/**
	 * Badge for the unread count: above 99 shows the ninenine_plus string, zero hides the badge,
	 * and any other value is shown as its digits, e.g. 7 shows "7".
	 */
	public void setAllNum(int num) {
		if (num > 99) {
			messageNew.setText(getString(R.string.ninenine_plus));
			messageNew.setVisibility(View.VISIBLE);
		} else if (num == 0) {
			messageNew.setVisibility(View.GONE);
		} else {
			messageNew.setVisibility(View.VISIBLE);
			messageNew.setText(String.valueOf(num));
		}
	}
	private void setViewpage() {
		FragmentEntity fe1 = new FragmentEntity();
		fe1.setFragmentLabel("1");
		fe1.setmFragment(new HomePageMessageFragment());
		FragmentEntity fe2 = new FragmentEntity();
		fe2.setFragmentLabel("2");
		// Takes this activity so the fragment can call back through clickCircleButton and
		// clickMessageButton.
		IndexPageAppFragment indexPageAppFragment =new IndexPageAppFragment(this);
		fe2.setmFragment(indexPageAppFragment);
		FragmentEntity fe3 = new FragmentEntity();
		fe3.setFragmentLabel("3");
		fe3.setmFragment(new HomePageContactFragment());
		FragmentEntity fe4 = new FragmentEntity();
		fe4.setFragmentLabel("4");
		fe4.setmFragment(new CircleFragment());
		FragmentEntity fe5 = new FragmentEntity();
		fe5.setFragmentLabel("5");
		fe5.setmFragment(new HomePageSettingFragment());

		
		// In this order the pages are 0 message, 1 circle, 2 index page, 3 contact and 4 settings,
		// so the labels run "1", "4", "2", "3", "5"; the indexes in onClick and onActivityResult
		// depend on this order.
		mlistFragmentEntity.add(fe1);
		mlistFragmentEntity.add(fe4);
		mlistFragmentEntity.add(fe2);
		mlistFragmentEntity.add(fe3);
		mlistFragmentEntity.add(fe5);
		viewPager.setAdapter(new MyFragmentAdapter(this, mlistFragmentEntity));
		// With five pages, a limit of 5 keeps every page in memory, so switching tabs does not
		// destroy fragments and clickMessageButton can reach page 0 at any time.
		viewPager.setOffscreenPageLimit(5);
		// A missing isMsg extra is treated as an empty string; only "1" opens the message page,
		// and anything else opens page 2.
		String  isMsg = getIntent().getStringExtra("isMsg") == null ? "" : getIntent().getStringExtra("isMsg");
		if ("1".equals(isMsg)) {
			viewPager.setCurrentItem(0);
			title.setText("消息");
		} else {
			viewPager.setCurrentItem(2);
			title.setText("云海在线");
		}
	}

	@Override
	public void onClick(View view) {

		// Each tab case checks its own button, unchecks the other four, sets the title and moves
		// the pager; the go button is shown only on the circle page.
		switch (view.getId()) {
			case R.id.circle:
					setting.setChecked(false);
					message.setChecked(false);
					circle.setChecked(true);
					contact.setChecked(false);
					notice.setChecked(false);
					title.setText(getString(R.string.circle));
					go.setVisibility(View.VISIBLE);
					go.setBackground(getResources().getDrawable(R.drawable.a_9));
					// Page 1 is the circle fragment, the second entry of the page list.
					viewPager.setCurrentItem(1);

				break;
			case R.id.contact: {
				setting.setChecked(false);
				message.setChecked(false);
				circle.setChecked(false);
				contact.setChecked(true);
				notice.setChecked(false);
				go.setVisibility(View.GONE);
				title.setText(getString(R.string.contact));
				viewPager.setCurrentItem(3);
				// The contact page, like the message page below, is told to reload by broadcast
				// rather than by a direct call.
				Intent intent = new Intent("refresh_contacts");
				sendBroadcast(intent);
				break;
			}
			case R.id.go: {
					Intent intent = new Intent(getCoreApplication(),SendCircleActivity.class);
					Bundle b = new Bundle();
					b.putString("userid", getCoreApplication().getPreferenceConfig().getString("userid", ""));
					intent.putExtra("datas",b);
					// Request code 8 makes onActivityResult broadcast init_circle when the posting
					// screen returns, whatever its result code.
					startActivityForResult(intent, 8);

				break;
			}
			case R.id.message:
				setting.setChecked(false);
				message.setChecked(true);
				circle.setChecked(false);
				contact.setChecked(false);
				notice.setChecked(false);
				go.setVisibility(View.GONE);
				title.setText(getString(R.string.message));
				viewPager.setCurrentItem(0);
				// Skipped when clickMessageButton replayed this click, so a programmatic switch
				// sends no refresh broadcast.
				if(!isPerformClick) {
					Intent intentMessage = new Intent("refresh_message");
					sendBroadcast(intentMessage);
				}
				isPerformClick = false;
				break;
			case R.id.notice:
				setting.setChecked(false);
				message.setChecked(false);
				circle.setChecked(false);
				contact.setChecked(false);
				notice.setChecked(true);
				go.setVisibility(View.GONE);
				title.setText("云海在线");
				// Page 2 is the index page, the same page shown at start when isMsg is not "1".
				viewPager.setCurrentItem(2);
				break;
			case R.id.setting:
				setting.setChecked(true);
				message.setChecked(false);
				circle.setChecked(false);
				contact.setChecked(false);
				notice.setChecked(false);
				go.setVisibility(View.GONE);
				title.setText(getString(R.string.setting));
				viewPager.setCurrentItem(4);
				break;

		}

	}

	@Override
	public void clickCircleButton() {
		// performClick runs the same onClick path as a user tap, so the checked states, the title
		// and the go button stay in step with the page.
		circle.performClick();
	}

	@Override
	public void clickMessageButton(String type) {
		// Must be set before performClick, which runs onClick synchronously and clears it again.
		isPerformClick = true;
		message.performClick();
		// Unknown or null types switch to the message tab without filtering. The cast assumes page
		// 0 stays a HomePageMessageFragment; it is the page the pager holds, also one the system
		// restored after a rotation.
		if("tongzhi".equals(type)) {
			((HomePageMessageFragment)viewPager.getAdapter().instantiateItem(viewPager, 0)).filterMessage("tongzhi");
		} else if("qunliao".equals(type)) {
			((HomePageMessageFragment)viewPager.getAdapter().instantiateItem(viewPager, 0)).filterMessage("qunliao");
		} else if("siliao".equals(type)) {
			((HomePageMessageFragment)viewPager.getAdapter().instantiateItem(viewPager, 0)).filterMessage("siliao");
		}
	}

	/**
	 * Serves the fragments built in setViewpage; getItem returns the same instance each time
	 * instead of building a new one.
	 */
	class MyFragmentAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> listFragment = new ArrayList<>();
		private List<String> labels = new ArrayList<>();
		private List<FragmentEntity> listFragmentEntity = new ArrayList<FragmentEntity>();

		public MyFragmentAdapter(FragmentActivity activity,
		        List<FragmentEntity> mlistFragmentEntity) {
			super(activity.getSupportFragmentManager());
			// A null list leaves both lists empty, so getCount returns 0.
			if (mlistFragmentEntity != null) {
				listFragmentEntity = mlistFragmentEntity;
				addFragment();
			}
		}

		@Override
		public Fragment getItem(int position) {
			return listFragment.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return labels.get(position);
		}
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged
			// and rebuild it.
			return POSITION_NONE;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
		@Override
		public int getCount() {
			return listFragment != null ? listFragment.size() : 0;
		}

		/**
		 * Fragments and labels are added together, so index i of listFragment and of labels refers
		 * to the same entity.
		 */
		public void addFragment() {
			int size = listFragmentEntity.size();
			for (int i = 0; i < size; i++) {
				addTab(listFragmentEntity.get(i).getmFragment());
				labels.add(listFragmentEntity.get(i).getFragmentLabel());
			}
		}

		public void addTab(Fragment mFragment) {
			listFragment.add(mFragment);
			notifyDataSetChanged();
		}

		public void clear() {
			labels.clear();
			listFragment.clear();
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected void onStart() {
		super.onStart();
		pHuaweiPushInterface.onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		pHuaweiPushInterface.onStop(this);
	}
	/**
	 * Message 1008 carries a user id under uid and a flag under ol; each row in
	 * ChildAdapter.onlineList with that onlineId shows [在线] when ol is "true" and [离线] otherwise.
	 * Returning false lets the Handler's own handleMessage run as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		Bundle b = msg.getData();
		switch (msg.what) {
			case 1008:
				String id = b.getString("uid");
				String online = b.getString("ol");
				if (ChildAdapter.onlineList != null && ChildAdapter.onlineList.size() > 0) {
					for (int i = 0; i < ChildAdapter.onlineList.size(); i++) {
						if (ChildAdapter.onlineList.get(i).onlineId.equals(id)) {
							ChildAdapter.onlineList.get(i).isOnline.setText("true".equals(online) ?"[在线]":"[离线]");

						}
					}
				}
				break;
			default:
				break;
		}
		return false;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 returns to the message page; request 8 comes from the go button.
		switch (requestCode) {
			case 0:
				viewPager.setCurrentItem(0);
				title.setText("消息");
				break;
			case 8:
				Intent intent = new Intent("init_circle");
				sendBroadcast(intent);
				break;
			case 10001:
				// Falls through to the default case, so this result also reaches
				// super.onActivityResult.
				pHuaweiPushInterface.onActivityResult(this, requestCode, resultCode, data);
			default:
				// Results of activities the pages started go on to those fragments.
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private JPluginPlatformInterface pHuaweiPushInterface;


}
