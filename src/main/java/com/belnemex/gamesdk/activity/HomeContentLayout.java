/*
 * Hosts the user-centre pages as a full-screen overlay: it inflates a content frame over a dimmed
 * background, animates both in, and shows one fragment at a time inside the frame. Pages call
 * turnFragment with a page constant and an optional payload. The flag and payload are kept in
 * fields, and the shown fragment is then rebuilt in one fragment transaction. The construction
 * context must be an Activity, because both the fragment manager lookup and closeLayout cast it.
 * closeLayout plays the reverse animations and, once the content has shrunk away, detaches this
 * view and finishes the activity.
 */
package com.belnemex.gamesdk.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.belnemex.gamesdk.activity.userhome.fragment.AccountFragment;
import com.belnemex.gamesdk.activity.userhome.fragment.BindPhoneFragment;
import com.belnemex.gamesdk.activity.userhome.fragment.ChangePasswordFragment;
import com.belnemex.gamesdk.activity.userhome.fragment.GiftFragment;
import com.belnemex.gamesdk.activity.userhome.fragment.GridDetailFragment;
import com.belnemex.gamesdk.activity.userhome.fragment.IdCardFragment;
import com.belnemex.gamesdk.activity.userhome.fragment.KefuFragment;
import com.belnemex.gamesdk.activity.userhome.fragment.NewsFragment;
import com.belnemex.gamesdk.activity.userhome.fragment.PayFragment;
import com.belnemex.gamesdk.statistics.entity.GiftDetailEntity;
import com.belnemex.gamesdk.utils.ResInstance;

public class HomeContentLayout extends FrameLayout implements View.OnClickListener{
    /**
     * Page constants select the case in turnToFragment; a value outside 0 to 9 matches no case.
     */
    public static final int FRAGMENT_HOME = 0;
    public static final int FRAGMENT_GIFT_LIST = 1;
    public static final int FRAGMENT_KEFU = 2;
    public static final int FRAGMENT_CHANGE_PASSWORD = 3;
    public static final int FRAGMENT_GIFT_DETAIL = 4;
    public static final int FRAGMENT_BIND_PHONE = 5;
    public static final int FRAGMENT_ID_CARD = 6;
    public static final int FRAGMENT_ID_CARD_CLOSE = 7;
    public static final int FRAGMENT_ID_NEWS = 8;
    public static final int FRAGMENT_ID_PAY = 9;

    private FrameLayout fl_fragment;
    private View background_view;
    /**
     * Starts at FRAGMENT_HOME, so the constructor always adds the account page before any caller
     * picks another one.
     */
    private int fragment_flag = 0;
    /**
     * The fragment currently in the fl_fragment container; it is removed in the same transaction
     * that adds its replacement.
     */
    private Fragment currentFragment;
    private Context context;
    /**
     * Kept across calls and only overwritten when a new GiftDetailEntity is passed, so the gift
     * detail page reuses the last entity given.
     */
    private GiftDetailEntity giftDetailEntity;
    /**
     * Set only when the payload is a String, and cleared for any other payload, including null.
     */
    private String pay_method;

    public void setFragment_flag(int fragment_flag) {
        // Passes no payload, so pay_method becomes null while the last gift entity is kept.
        turnFragment(fragment_flag, null);
    }

    public HomeContentLayout(@NonNull Context context) {
        this(context,null);
    }

    public HomeContentLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public HomeContentLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void initLayout(Context context) {
        this.context = context;
        // Resource names are resolved at runtime through ResInstance; the layout must contain
        // fl_fragment and background_view, or the lookups below return null.
        inflate(getContext(), ResInstance.getInstance().getLayout("belnemex_activity_sdk_homne"),this);
        initView();
        // Shows the account page right away, because fragment_flag is still 0 at this point.
        initFragment();
    }

    /**
     * 初始化UI
     */
    private void initView(){
        fl_fragment = findViewById(ResInstance.getInstance().getId("fl_fragment"));
        background_view = findViewById(ResInstance.getInstance().getId("background_view"));

        // 拦截背景点击
        background_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //内容区启动动画
        ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        fl_fragment.startAnimation(animation);

        //背景启动动画
        ValueAnimator animator = ValueAnimator.ofInt(0,85);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int values = (int) animation.getAnimatedValue();
                background_view.setBackgroundColor(Color.argb(values,0,0,0));
            }
        });
        animator.start();
    }

    /**
     * 初始框架
     */
    private void initFragment() {
        turnToFragment();
    }

    /**
     * fragment切换,为其它页面提供接口
     * @param type
     */
    public void turnFragment(int type, Object object) {
        this.fragment_flag = type;
        if(object instanceof GiftDetailEntity){
            giftDetailEntity = (GiftDetailEntity)object;
        }
        if(object instanceof String){
            pay_method = (String)object;
        }else{
            pay_method = null;
        }
        turnToFragment();
    }

    /**
     * 获取activity的Fragemnt管理器
     */
    private void turnToFragment() {

        // Throws ClassCastException if the layout was built with a context that is not an
        // Activity.
        Activity activity = (Activity)context;
        FragmentManager fm = activity.getFragmentManager();

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if(currentFragment != null){
            // The old page is removed in the same transaction that adds the new one, so only one
            // page sits in the container.
            transaction.remove(currentFragment);
        }

        switch(fragment_flag){
            case FRAGMENT_HOME:
                currentFragment = AccountFragment.newInstance(this);
                break;
            case FRAGMENT_GIFT_LIST:
                currentFragment = GiftFragment.newInstance(this);
                break;
            case FRAGMENT_KEFU:
                currentFragment = KefuFragment.newInstance(this);
                break;
            case FRAGMENT_CHANGE_PASSWORD:
                currentFragment = ChangePasswordFragment.newInstance(this);
                break;
            case FRAGMENT_GIFT_DETAIL:
                currentFragment = GridDetailFragment.newInstance(this,giftDetailEntity);
                break;
            case FRAGMENT_BIND_PHONE:
                currentFragment = BindPhoneFragment.newInstance(this);
                break;
            case FRAGMENT_ID_CARD:
                currentFragment = IdCardFragment.newInstance(this);
                break;
            case FRAGMENT_ID_CARD_CLOSE:
                // With a pay method string, the ID-card page is built from that string; otherwise
                // the int overload is called with 1.
                if(pay_method != null){
                    currentFragment = IdCardFragment.newInstance(this,pay_method);
                }else{
                    currentFragment = IdCardFragment.newInstance(this,1);
                }
                break;
            case FRAGMENT_ID_NEWS:
                currentFragment = NewsFragment.newInstance(this);
                break;
            case FRAGMENT_ID_PAY:
                // The pay page receives the pay method only when a String payload was passed to
                // turnFragment.
                if(pay_method != null){
                    currentFragment = PayFragment.newInstance(this,pay_method);
                }else{
                    currentFragment = PayFragment.newInstance(this);
                }
                break;
        }

        // An unmatched flag leaves currentFragment as the page just removed, and that page is then
        // added back.
        transaction.add(ResInstance.getInstance().getId("fl_fragment"),currentFragment);
        transaction.show(currentFragment);
        // commit only schedules the transaction; it runs later on the main thread.
        transaction.commit();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 关闭整个悬浮层动画监听
     */
    public void closeLayout(){
        //内容区关闭动画
        final Animation animation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        final Activity activity = (Activity) context;
        // Reverse of the opening scale: shrinks the content to nothing about its centre over 300
        // ms.
        animation.setDuration(300);
        fl_fragment.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Teardown waits for the scale to end, so the page visibly shrinks before the view
                // is detached and the activity finishes.
                fl_fragment.setVisibility(GONE);
                // setContentView placed this view in the activity's content frame, so it is
                // removed from there.
                FrameLayout contentLayout = activity.findViewById(android.R.id.content);
                contentLayout.removeView(HomeContentLayout.this);
                activity.finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        //背景关闭动画
        ValueAnimator animator = ValueAnimator.ofInt(85,0);
        // Fades the backdrop from 85 back to 0 alongside the content shrink; both take 300 ms.
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int values = (int) animation.getAnimatedValue();
                background_view.setBackgroundColor(Color.argb(values,0,0,0));
            }
        });
        animator.start();
    }
}
