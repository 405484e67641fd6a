/*
 * Runs the launch guide and a silent auto-login, deciding which one the user sees. onCreate first
 * calls htmlLogin, which copies post identifiers from the launching intent, and then calls
 * autoLogin. autoLogin either logs in with the saved account behind a hidden frame or builds the
 * pager with its login and register buttons. A successful login saves the account, stores the user
 * info and routes to a post-related or default screen before finishing. A failed login reveals the
 * frame and builds the guide. While the pager scrolls, two stacked ImageViews cross-fade a
 * background image chosen by page position.
 */
package com.elsadex.xmen.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.GetUserLocation;
import com.elsadex.xmen.common.util.JSONToMap;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginAutoUtil;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MD5Util;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.GuidePagerAdapter;
import com.elsadex.xmen.view.fragment.OneFragment;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GuideActivity extends MyActivity {
    public static final String TAG = "GuideActivity";

    private ViewPager viewPager;
    private ImageView imageOne;
    private ImageView imageTwo;
    private Button buttonLogin;
    private Button buttonRegister;
    /**
     * pid and customerId stay null unless htmlLogin finds a type-1 launch. A non-null pid switches
     * both the login button and the post-login routing to the post-specific path.
     */
    private String pid;
    private String customerId;
    /**
     * Starts as an empty PostInfo and is replaced only by htmlLogin. It is forwarded as the "list"
     * extra wherever pid is set.
     */
    private PostInfo postInfo = new PostInfo();

    /**
     * This key registers the activity with ViewManager in onCreate, and onDestroy removes it under
     * the same key.
     */
    private static final int GUIDE_ACTIVITY = 19;

    private FrameLayout frameLayout;

    /**
     * Filled only by the login success callback from the account info's "id". It is compared with
     * customerId as a string.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewManager.getInstance().addActivity(GUIDE_ACTIVITY, this);
        setContentView(R.layout.guide_pager);
        LoginInfoManage.getInstance().SetContext(getApplicationContext());

        frameLayout = (FrameLayout)findViewById(R.id.main);
        setSwipeBackEnable(false);
        // htmlLogin must run before autoLogin, because the login callback reads pid and customerId
        // to choose where to go.
        htmlLogin();
        autoLogin();
    }

    /**
     * Builds the guide UI. It is reached either when no auto-login is attempted or from the login
     * error path, so the buttons and pager exist only in those cases.
     */
    private void initCrotrol() {

        //登录注册
        buttonLogin = (Button) findViewById(R.id.fragment_login);
        buttonRegister = (Button) findViewById(R.id.fragment_register);
        buttonLogin.setOnClickListener(new OnClickButton());
        buttonRegister.setOnClickListener(new OnClickButton());
        //widget
        imageOne = (ImageView) findViewById(R.id.image_bottom);
        imageTwo = (ImageView) findViewById(R.id.image_top);

        //viewpager
        viewPager = (ViewPager) findViewById(R.id.pager);

        // Five identical fragments differ only by their "position" argument, 0 to 4. These match
        // the five cases handled by the scroll and background switches.
        OneFragment oneFragment = new OneFragment();
        Bundle bundleOne = new Bundle();
        bundleOne.putInt("position", 0);
        oneFragment.setArguments(bundleOne);

        OneFragment towFragment = new OneFragment();
        Bundle bundleTow = new Bundle();
        bundleTow.putInt("position", 1);
        towFragment.setArguments(bundleTow);

        OneFragment threeFragment = new OneFragment();
        Bundle bundleThree = new Bundle();
        bundleThree.putInt("position", 2);
        threeFragment.setArguments(bundleThree);

        OneFragment fourFragment = new OneFragment();
        Bundle bundleFour = new Bundle();
        bundleFour.putInt("position", 3);
        fourFragment.setArguments(bundleFour);

        OneFragment fiveFragment = new OneFragment();
        Bundle bundleFive = new Bundle();
        bundleFive.putInt("position", 4);
        fiveFragment.setArguments(bundleFive);


        List<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(oneFragment);
        fragmentList.add(towFragment);
        fragmentList.add(threeFragment);
        fragmentList.add(fourFragment);
        fragmentList.add(fiveFragment);
        // Fragment order in the list is the page order, so index i here is the position the scroll
        // callbacks receive.
        viewPager.setAdapter(new GuidePagerAdapter(getSupportFragmentManager(), fragmentList));
        viewPager.setOnPageChangeListener(new OnPageChange());
    }

    private final class OnClickButton implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.fragment_login://登录

                    Intent intentLogin = new Intent(GuideActivity.this, LoginActivity.class);
                    // pid is set only for a type-1 launch. In that case LoginActivity also gets
                    // web=1, the pid and the PostInfo. Otherwise it starts with no extras.
                    if(pid!=null&&!pid.equals(null)) {
                        Bundle bundleLogin = new Bundle();
                        bundleLogin.putInt("web",1);
                        bundleLogin.putString("pid", pid);
                        bundleLogin.putSerializable("list",postInfo);
                        intentLogin.putExtras(bundleLogin);
                        startActivity(intentLogin);
                    }else{
                        startActivity(intentLogin);
                    }
                    break;
                case R.id.fragment_register://注册
                    Intent intentRegister = new Intent(GuideActivity.this, RegisterActivity.class);
                    // Register is always opened with type 1, whatever the launch.
                    intentRegister.putExtra("type", 1);
                    startActivity(intentRegister);
                    break;
            }
        }
    }


    private final class OnPageChange implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

            // When the first visible position equals the current item, the drag is toward the next
            // page. imageTwo gets the next page's image and fades in with the offset. For example,
            // on page 0 at offset 0.3, imageTwo shows image_twos at alpha 0.3 and imageOne sits at
            // 0.7. Position 4 uses image_sixs, which setBackGround never sets.
            if (viewPager.getCurrentItem() == arg0) {
                switch (arg0) {
                    case 0:
                        imageTwo.setImageResource(R.drawable.image_twos);
                        break;
                    case 1:
                        imageTwo.setImageResource(R.drawable.image_fours);
                        break;
                    case 2:
                        imageTwo.setImageResource(R.drawable.image_threes);
                        break;
                    case 3:
                        imageTwo.setImageResource(R.drawable.image_fives);
                        break;
                    case 4:
                        imageTwo.setImageResource(R.drawable.image_sixs);
                        break;
                }
                imageTwo.setAlpha(arg1);
                imageOne.setAlpha((float) (1. - arg1));
            } else if (viewPager.getCurrentItem() > arg0) {
                switch (arg0) {
                    case 0:
                        imageTwo.setImageResource(R.drawable.image_ones);
                        break;
                    case 1:
                        imageTwo.setImageResource(R.drawable.image_twos);
                        break;
                    case 2:
                        imageTwo.setImageResource(R.drawable.image_fours);
                        break;
                    case 3:
                        imageTwo.setImageResource(R.drawable.image_threes);
                        break;
                    case 4:
                        imageTwo.setImageResource(R.drawable.image_fives);
                        break;
                }
                imageTwo.setAlpha((float) (1. - arg1));
                imageOne.setAlpha(arg1);
            }

        }

        @Override
        public void onPageSelected(int arg0) {
            // The settled page's image becomes the base layer, and onPageScrolled then fades
            // imageTwo over it.
            setBackGround(arg0);
        }

    }

    /**
     * Maps pages 0 to 4 to the base image using the same order as the pager's fragments. Any other
     * value leaves imageOne unchanged.
     */
    private void setBackGround(int arg0) {
        switch (arg0) {
            case 0:
                imageOne.setImageResource(R.drawable.image_ones);
                break;
            case 1:
                imageOne.setImageResource(R.drawable.image_twos);
                break;
            case 2:
                imageOne.setImageResource(R.drawable.image_fours);
                break;
            case 3:
                imageOne.setImageResource(R.drawable.image_threes);
                break;
            case 4:
                imageOne.setImageResource(R.drawable.image_fives);
                break;
        }
    }


    /**
     * 自动登录
     */
    private void autoLogin() {

        SharedPreferences preferencesStatus = getSharedPreferences("status", Activity.MODE_PRIVATE);
        SharedPreferences preferencesUser = getSharedPreferences("user", Activity.MODE_PRIVATE);

        // A missing status reads as -1, so a first launch always shows the guide.
        int status = preferencesStatus.getInt("status", -1);

        // 状态为0或4时用保存的账号自动登录
        if (status == 4 || status == 0) {
            String uName = preferencesUser.getString("name", "");
            String uPassword = preferencesUser.getString("password", "");
            login(uName, uPassword);
            // The frame is made transparent while the request runs. onError sets it back to 1, and
            // on success the activity finishes without ever showing it.
            frameLayout.setAlpha(0);
        }else {
            initCrotrol();
        }
    }

    /**
     * 登录
     *
     * @param userName
     * @param password
     */
    private void login(final String userName, final String password) {

        // The user's position is sent along with the credentials.
        String position = new GetUserLocation(getApplicationContext()).getPosition();

        // Only the MD5-encoded password goes to the service. The unencoded value is what saveUser
        // stores, so the next auto-login encodes it again.
        XMenModel.getInstance().getLoginService().login(position, userName, MD5Util.encode(password),
                new CallbackListener() {

                    @Override
                    public void onError(String error) {
                        ProgressDialogManager.getInstance().stopProgressDialog();
                        // Makes the hidden frame visible again before the guide is built inside
                        // it.
                        frameLayout.setAlpha(1);
                        Map<String, Integer> maps = new HashMap<String, Integer>();
                        maps.put("status", 1);
                        // Writing status 1 stops autoLogin from using the saved account next time,
                        // because only 0 or 4 trigger it.
                        LoginAutoUtil.getInstance().saveStatus(GuideActivity.this, "status", maps);
                        initCrotrol();
                    }

                    @Override
                    public void onCallback(Object loginResult) {
                        ProgressDialogManager.getInstance().stopProgressDialog();
                        JSONObject object = (JSONObject) loginResult;
                        try {
                            if (object != null && object.has("respStatus")) {
                                JSONObject json = object.getJSONObject("respStatus");
                                // Only code 100 counts as success. Any other code, a missing
                                // "respStatus" or a null result goes through onError.
                                if (json.getInt("code") == 100) {

                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("name", userName);
                                    map.put("password", password);
                                    // The account is saved and status 0 is written before the
                                    // account info is parsed. If parsing then throws, the catch
                                    // calls onError, which overwrites the status with 1.
                                    LoginAutoUtil.getInstance().saveUser(GuideActivity.this, "user", map);

                                    Map<String, Integer> maps = new HashMap<String, Integer>();
                                    maps.put("status", 0);
                                    LoginAutoUtil.getInstance().saveStatus(GuideActivity.this, "status", maps);

                                    Map<String, Object> map2 = JSONToMap.getJsonToMap().getMap((JSONObject) object.get("accountInfoDTO"));
                                    System.out.println("用户的个人信息initUser==" + map2);
                                    LoginInfoManage.getInstance().setUserInfo(map2);
                                    // If "accountInfoDTO" or its "id" is absent, this throws, and
                                    // the catch turns it into a failed login.
                                    userId = map2.get("id").toString();

                                    // The service is started with the plain password and the new
                                    // user id.
                                    WelcomeActivity.startSevice(userName, password, userId);

                                    //网页登陆
                                    final Intent intentLogin = new Intent(GuideActivity.this, ShowPublishInfoActivity.class);
                                    // With no pid, the user goes to ShowPublishInfoActivity. With
                                    // a pid, the destination depends on who owns the post.
                                    if (pid != null && !pid.equals(null)) {

                                        // customerId is built by string concatenation in
                                        // htmlLogin, so it is never null when pid is set. A
                                        // different owner opens RecommendActivity, and the same
                                        // owner opens PersonalHomepagerActivity. Both get tag 5,
                                        // the pid and the PostInfo.
                                        if (userId != null && customerId != null && !customerId.equals(userId)) {
                                            //推荐页面
                                            Intent intentRecomnd = new Intent(GuideActivity.this, RecommendActivity.class);
                                            Bundle bundleLogin = new Bundle();
                                            bundleLogin.putInt("tag", 5);
                                            bundleLogin.putString("pid", pid);
                                            bundleLogin.putSerializable("list",postInfo);
                                            intentRecomnd.putExtras(bundleLogin);
                                            startActivity(intentRecomnd);
                                        } else if (userId != null && customerId != null && customerId.equals(userId)) {
                                            Intent intentPerson = new Intent(GuideActivity.this, PersonalHomepagerActivity.class);
                                            Bundle bundleLogin = new Bundle();
                                            bundleLogin.putInt("tag", 5);
                                            bundleLogin.putString("pid", pid);
                                            bundleLogin.putSerializable("list",postInfo);
                                            intentPerson.putExtras(bundleLogin);
                                            startActivity(intentPerson);
                                        }

                                    } else {
                                        startActivity(intentLogin);
                                    }

                                    // The activity finishes on every successful login, whichever
                                    // screen was started.
                                    finish();
                                } else {
                                    // onError is called directly here to reuse its reset of the
                                    // dialog, frame, status and guide before the failure toast.
                                    onError(null);
                                    Toast.makeText(GuideActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                onError(null);
                                Toast.makeText(GuideActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            // Any exception in parsing or routing is treated as a failed login. It
                            // is logged, but no toast is shown.
                            onError(null);
                            Log.e(TAG,e.toString());
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void shoppingCart() {
        String userId = ""+ LoginInfoManage.getInstance().getUserInfo().get("id");
        XMenModel.getInstance().getCommentService().getShoppingCartCount(userId, new CallbackListener(){
            @Override
            public void onError(String error) {
                Toast.makeText(GuideActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCallback(Object modal) {
                String result = (String) modal;
                LoginInfoManage.getInstance().setCount(result);
            }
        });
    }

    private final class CountThread  extends  Thread{
        @Override
        public void run() {
            shoppingCart();
            super.run();
        }
    }

    /**
     * For a launch whose extras carry type 1, reads the PostInfo under "postInfo" and keeps its
     * poster id and customer id as strings. It returns whether that happened. Any other type
     * leaves the fields untouched.
     */
    private boolean htmlLogin(){
        boolean htmlLogin = false;
        Intent intent = getIntent();
        if(intent!=null){
            Bundle bundle = intent.getExtras();
            if(bundle!=null) {
                int type = bundle.getInt("type", 0);//推荐列表未登录
                if (type == 1) {
                    this.postInfo = (PostInfo) bundle.getSerializable("postInfo");
                    this.pid = postInfo.getPosterId() + "";
                    this.customerId = postInfo.getCustomerId() + "";
                    htmlLogin = true;
                }
            }
        }
        return htmlLogin;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, asks ViewManager to exit instead of only closing this
        // screen.
        ViewManager.getInstance().exit();
    }

    @Override
    protected void onDestroy() {
        Log.d("TEST","GuideActivity destory!!!");
        super.onDestroy();

        // viewPager is null when the guide was never built, such as after a successful auto-login,
        // so teardown is skipped then.
        if(viewPager!=null){
            viewPager.removeAllViews();
            viewPager.destroyDrawingCache();
            viewPager = null;
        }

        ViewManager.getInstance().destoryActivity(GUIDE_ACTIVITY, this);
    }
}
