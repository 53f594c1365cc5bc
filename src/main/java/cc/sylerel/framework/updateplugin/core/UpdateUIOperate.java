/*
 * Builds and drives the plugin update screen as one shared instance. init inflates the layout
 * named dkm_activity_update and looks up each child view by resource name. It also adds a particle
 * SparkView to the container frame, links it to the progress bar, and routes button clicks to
 * callbacks supplied later. Callers then reach the prepare and download views and text fields
 * through the getters, push progress with setProgress and setProgressText, and flip the
 * start/pause image with setCurrentState. init must run before any method that touches views,
 * because every view field stays null until then.
 */
package cc.sylerel.framework.updateplugin.core;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.sylerel.framework.updateplugin.inter.IButtonCallback;
import cc.sylerel.framework.updateplugin.inter.ICloseViewCallback;
import cc.sylerel.framework.updateplugin.utils.ToolsUtils;
import cc.sylerel.framework.updateplugin.view.PictureProgressBar;
import cc.sylerel.framework.updateplugin.view.SparkView;
import cc.sylerel.framework.util.ResourcesUtil;

public class UpdateUIOperate
{
    /**
     * Created eagerly and shared, so every caller works on the views from the most recent init
     * call.
     */
    private static final UpdateUIOperate INSTANCE = new UpdateUIOperate();

    public static UpdateUIOperate getInstance()
    {
        return INSTANCE;
    }

    private UpdateUIOperate()
    {

    }

    /**
     * These button states share one int space with BaseModule states in setCurrentState; that
     * switch compiles only because STATE_NETWORK and STATE_COMPLETE differ from 0 and 1.
     */
    private static final int BUTTON_PAUSE = 0;                      /** 下载按钮暂停状态*/
    private static final int BUTTON_START = 1;                      /** 下载按钮开始状态*/
    private View mRootView;                                         /** 页面主体布局*/
    private Activity mActivity;                                     /** 页面对象*/
    private TextView mContentView;                                  /** 静态文本说明*/
    private PictureProgressBar mPictureProgressBar;                 /** 进度条*/
    private ImageButton mCloseView;                                 /** 关闭按钮*/
    private View mPrepareView;                                      /** 准备界面*/
    private View mDownloadView;                                     /** 下载中状态*/
    private ImageButton mIbStart;                                   /** 开始/暂停按钮*/
    private SparkView sparkView;                                    /** 粒子特效*/
    private IButtonCallback mButtonCallback;                        /** 准备界面及开始/暂停按钮回调函数*/
    private ICloseViewCallback mCloseViewCallback;                  /** 关闭按钮回调函数*/
    private TextView mProgressText;                                 /** 百分比进度文本*/
    private TextView tv_content_download_update_tips;               /** 下载进度提醒文本*/
    private TextView tv_content_activity_plugin_update;             /** 插件更新中文本提醒*/
    private TextView tv_download_task_count;                        /** 插件更新文件的个数*/
    private ImageView iv_update_plguin_loading;                     /** 更新插件旋涡*/
    /**
     * Holds whichever value was last set, either a BUTTON_ constant or a BaseModule state; it
     * starts as STATE_NETWORK, which setCurrentState maps to the pause image.
     */
    private int mState = BaseModule.STATE_NETWORK;
    /**
     * 获取ImageView控件
     *
     * @return
     */
    public ImageView getIv_update_plguin_loading() {
        return iv_update_plguin_loading;
    }

    /**
     * 更新按钮
     *
     * @return
     */
    public ImageButton getIbStart() {
        return mIbStart;
    }

    /**
     * 插件更新中...文字提醒
     *
     * @return
     */
    public TextView getTv_content_activity_plugin_update() {
        return tv_content_activity_plugin_update;
    }

    /**
     * 下载进度提醒文本
     *
     * @return
     */
    public TextView getTv_content_download_update_tips() {
        return tv_content_download_update_tips;
    }

    /**
     * 插件下载的数量
     *
     * @return
     */
    public TextView getTv_download_task_count() {
        return tv_download_task_count;
    }

    /**
     * 公告文字
     *
     * @return
     */
    public TextView getContentView() {
        return mContentView;
    }

    /**
     * 关闭按钮
     *
     * @return
     */
    public ImageButton getCloseView() {
        return mCloseView;
    }

    /**
     * 初始化Update
     *
     * @param activity 宿主
     */
    public void init(Activity activity)
    {
        mActivity = activity;

        /**
         * 获取主视图
         */
        int id = ResourcesUtil.getLayoutId(mActivity, "dkm_activity_update");
        // Inflated without a parent, so the caller must attach mRootView itself; calling init
        // again replaces every view field but keeps mState.
        mRootView = View.inflate(mActivity, id, null);

        /**
         * 初始化粒子视图
         */
        id = ResourcesUtil.getViewID(mActivity, "fl_container_activity_update");
        FrameLayout frameLayout = (FrameLayout) mRootView.findViewById(id);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Configuration configuration = mActivity.getResources().getConfiguration(); //获取设置的配置信息
        // Orientation is read only here, so the landscape margins of the spark container and the
        // close button are fixed at init time and are not recomputed on rotation.
        int orientation = configuration.orientation;  //获取屏幕方向
        //横屏时设置边距
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the particle view is inset 85 dp on each side; in portrait it fills the
            // container.
            params.leftMargin = ToolsUtils.dp2px(mActivity, 85);
            params.rightMargin = ToolsUtils.dp2px(mActivity, 85);
        }

        sparkView = new SparkView(mActivity);
        frameLayout.addView(sparkView, params);

        //准备界面
        id = ResourcesUtil.getViewID(mActivity, "layout_page_update_prepare");
        mPrepareView = mRootView.findViewById(id);

        //下载界面
        id = ResourcesUtil.getViewID(mActivity, "layout_page_update_download");
        mDownloadView = mRootView.findViewById(id);

        //公告文本
        id = ResourcesUtil.getViewID(mActivity, "tv_content_activity_update");
        mContentView = (TextView) mRootView.findViewById(id);
        // Scrolling movement lets long notice text scroll inside the TextView instead of being cut
        // off.
        mContentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Initial visibility: the notice, the download tips and the start button are shown, while
        // the plugin spinner, the plugin text and the task count start out GONE.
        mContentView.setVisibility(View.VISIBLE);

        //更新进度提醒文字
        id = ResourcesUtil.getViewID(mActivity, "tv_content_download_update_tips");
        tv_content_download_update_tips = (TextView) mRootView.findViewById(id);
        tv_content_download_update_tips.setVisibility(View.VISIBLE);

        //开始
        id = ResourcesUtil.getViewID(mActivity, "ib_start_activity_update");
        mIbStart = (ImageButton) mRootView.findViewById(id);
        mIbStart.setVisibility(View.VISIBLE);

        //插件更新进度提醒旋转界面
        id = ResourcesUtil.getViewID(mActivity, "iv_update_plguin_loading");
        iv_update_plguin_loading = (ImageView) mRootView.findViewById(id);
        iv_update_plguin_loading.setVisibility(View.GONE);

        //插件更新中
        id = ResourcesUtil.getViewID(mActivity, "tv_content_download_plugin_tips");
        tv_content_activity_plugin_update = (TextView) mRootView.findViewById(id);
        tv_content_activity_plugin_update.setVisibility(View.GONE);

        //插件更新的进度
        id = ResourcesUtil.getViewID(mActivity, "tv_download_task_count");
        tv_download_task_count = (TextView) mRootView.findViewById(id);
        tv_download_task_count.setVisibility(View.GONE);

        //进度条
        id = ResourcesUtil.getViewID(mActivity, "pb_activity_update");
        mPictureProgressBar = (PictureProgressBar) mRootView.findViewById(id);
        // The progress bar holds the same SparkView instance, and setSpecialEffects later toggles
        // both together.
        mPictureProgressBar.setSpartView(sparkView);
        // Flicker frames are resolved by resource name and passed in this fixed order of five.
        mPictureProgressBar.setDrawableIds(new int[]
                {
                        ResourcesUtil.getDrawableId(mActivity, "dkm_update_progress_flicker_one"),
                        ResourcesUtil.getDrawableId(mActivity, "dkm_update_progress_flicker_two"),
                        ResourcesUtil.getDrawableId(mActivity, "dkm_update_progress_flicker_three"),
                        ResourcesUtil.getDrawableId(mActivity, "dkm_update_progress_flicker_four"),
                        ResourcesUtil.getDrawableId(mActivity, "dkm_update_progress_flicker_five")
                });

        // A failure while resolving or applying the bar images is only printed, so init carries on
        // and the remaining views are still set up.
        try
        {
            mPictureProgressBar.setBarBackgroundDrawableId(ResourcesUtil.getDrawableId(mActivity, "dkm_update_progress_empty"));
            mPictureProgressBar.setBarDrawableId(ResourcesUtil.getDrawableId(mActivity, "dkm_update_progress_full"));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        /**
         * 添加点击事件
         */
        id = ResourcesUtil.getViewID(mActivity, "btn_prepare_activity_update");
        mRootView.findViewById(id).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pressing prepare records BUTTON_PAUSE in mState without changing the button
                // image; the callback decides what happens next.
                mState = BUTTON_PAUSE;
                // Clicks are ignored until setButtonClickCallback supplies a handler; both buttons
                // share that one callback, which can tell them apart by the View passed in.
                if (mButtonCallback != null)
                {
                    mButtonCallback.onClick(v);
                }
            }
        });

        mIbStart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The start/pause button leaves mState alone; the callback can read the current
                // image through the tag set in refreshButtonState.
                if (mButtonCallback != null)
                {
                    mButtonCallback.onClick(v);
                }
            }
        });

        id = ResourcesUtil.getViewID(mActivity, "ib_close_activity_update");
        mCloseView = (ImageButton) mRootView.findViewById(id);
        mCloseView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Without a close callback, the close button does nothing.
                if (mCloseViewCallback != null)
                {
                    mCloseViewCallback.onClick(v);
                }
            }
        });

        /**
         * 关闭按钮边距
         */
        int top = ToolsUtils.dp2px(mActivity, 60);
        int right = ToolsUtils.dp2px(mActivity, 15);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            right = ToolsUtils.dp2px(mActivity, 80);
        }

        // The cast requires the close button's parent in the layout to be a RelativeLayout; any
        // other parent throws ClassCastException here.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCloseView.getLayoutParams();
        layoutParams.setMargins(0,top,right,0);
        mCloseView.setLayoutParams(layoutParams);
        mCloseView.requestLayout();

        id = ResourcesUtil.getViewID(mActivity, "tv_percent_activity_update");
        // Looked up last and not null-checked here; setProgressText guards against it being null.
        mProgressText = (TextView) mRootView.findViewById(id);
    }

    /**
     * 获取准备视图
     *
     * @return
     */
    public View getPrepareView()
    {
        return mPrepareView;
    }

    /**
     * 获取下载视图
     *
     * @return
     */
    public View getDownloadView()
    {
        return mDownloadView;
    }

    /**
     * 刷新按钮状态
     *
     * @param type
     */
    public void refreshButtonState(int type)
    {
        // Decodes the bitmap from resources on every call and sets a matching tag, "pause" or
        // "start", so the state can be read back from the view; any other type leaves the button
        // unchanged.
        switch (type)
        {
            case BUTTON_PAUSE:
                mIbStart.setImageBitmap(BitmapFactory.decodeResource(mActivity.getResources(), ResourcesUtil.getDrawableId(mActivity, "dkm_update_btn_pause")));
                mIbStart.setTag("pause");
                break;

            case BUTTON_START:
                mIbStart.setImageBitmap(BitmapFactory.decodeResource(mActivity.getResources(), ResourcesUtil.getDrawableId(mActivity, "dkm_update_btn_start")));
                mIbStart.setTag("start");
                break;

            default:
                break;
        }
    }

    /**
     * 设置动画状态
     *
     * @param flag
     */
    public void setSpecialEffects(boolean flag)
    {
        // One flag drives the spark manager, the spark view's running state and the bar animation,
        // so they all run or stop together.
        sparkView.getSparkManager().isActive = flag;
        sparkView.isRunningThread(flag);
        mPictureProgressBar.setAnimRun(flag);
    }

    /**
     * 获取主视图
     *
     * @return
     */
    public View getRootView()
    {
        return mRootView;
    }

    /**
     * 设置进度
     *
     * @param pos
     */
    public void setProgress(int pos)
    {
        // The guard checks the bar's present progress, not pos. While that progress is at or below
        // max, pos is forwarded as given: for example, progress 40 of max 100 lets setProgress(60)
        // through.
        if (mPictureProgressBar.getProgress() <= mPictureProgressBar.getMax())
        {
            mPictureProgressBar.setProgress(pos);
        }
    }

    /**
     * 设置进度文本
     *
     * @param content
     */
    public void setProgressText(String content)
    {
        // Null until init has run, so text updates sent before init are dropped instead of
        // throwing.
        if (mProgressText != null)
        {
            mProgressText.setText(content);
        }
    }

    /**
     * 获取当前状态
     *
     * @return
     */
    public int getCurrentState()
    {
        return mState;
    }

    /**
     * 设置当前状态
     */
    public void setCurrentState(int state)
    {
        // The state is stored first, then mapped to an image. BUTTON_PAUSE or STATE_NETWORK shows
        // the pause image, BUTTON_START or STATE_COMPLETE shows the start image, and any other
        // value only updates mState. Example: setCurrentState(STATE_COMPLETE) stores the value and
        // shows dkm_update_btn_start with tag "start".
        mState = state;
        switch (state)
        {
            case BUTTON_PAUSE:
            case BaseModule.STATE_NETWORK:
                refreshButtonState(BUTTON_PAUSE);
                break;

            case BUTTON_START:
            case BaseModule.STATE_COMPLETE:
                refreshButtonState(BUTTON_START);
                break;

            default:
                break;
        }
    }

    /**
     * 设置关闭按钮可见性
     */
    public void setFirstCloseViewVisible(int type)
    {
        // type goes straight to setVisibility, so it should be View.VISIBLE, INVISIBLE or GONE;
        // calls made before init are ignored.
        if (mCloseView != null)
        {
            mCloseView.setVisibility(type);
        }
    }

    /**
     * 设置公告内容
     *
     * @param content
     * @param color
     */
    public void setUpdateContent(String content, String color)
    {
        try
        {
            // A null or unparseable color makes parseColor throw, and the text falls back to
            // white; for example "#FF0000" gives red while "abc" gives white. The text is set
            // either way.
            mContentView.setTextColor(Color.parseColor(color));
        } catch (Exception e)
        {
            e.printStackTrace();
            mContentView.setTextColor(Color.parseColor("#FFFFFF"));
        }
        mContentView.setText(content);
    }

    /**
     * 设置按钮点击回调函数
     *
     * @param buttonCallback
     */
    public void setButtonClickCallback(IButtonCallback buttonCallback)
    {
        // One stored callback serves both the prepare button and the start/pause button; setting
        // it again replaces the old one.
        this.mButtonCallback = buttonCallback;
    }

    /**
     * 设置关闭按钮回调函数
     *
     * @param closeViewCallback
     */
    public void setCloseViewCallback(ICloseViewCallback closeViewCallback)
    {
        // Replaces any earlier close callback; passing null disables the close button's action.
        this.mCloseViewCallback = closeViewCallback;
    }
}
