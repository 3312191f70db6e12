package com.renrotor.nowconferlite.residemenunew;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrotor.nowconferlite.R;

/**
 * Side menu of the home screen. attachToActivity moves the activity's whole window content into
 * this layout, above the menu (layout R.layout.layout_reside_menu). Opening the menu shrinks the
 * content (to the scale value) and moves it aside, so the menu behind it shows; a tap on the
 * shrunk content closes the menu again. The menu's entries are the public views below, found by
 * their ids in that layout; the host sets their texts and click listeners.
 */
public class ResideMenu extends FrameLayout {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    private static final long ANIMATION_DURATION_MS = 250;
    private static final float ROTATION_3D_DEGREES = 10f;

    /**
     * Told when the menu has opened and when it has closed.
     */
    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }

    public TextView welcome_user_tv;
    public TextView wallet_user_text;
    public View recharge_menu;
    public View billing_menu;
    public View contacts_menu;
    public View account_menu;
    public View settings_menu;
    public View web_menu;
    public View faq_menu;
    public View about_menu;
    public View legal_menu;
    public View logout_menu;

    private final View menuView;
    private View viewActivity;
    private boolean use3D = false;
    private float scaleValue = 0.5f;
    private boolean opened = false;
    private OnMenuListener menuListener;
    private final Rect contentRect = new Rect();
    private boolean closingByTouch = false;

    public ResideMenu(Context context) {
        super(context);
        menuView = LayoutInflater.from(context).inflate(R.layout.layout_reside_menu, this, false);
        addView(menuView);
        menuView.setVisibility(View.INVISIBLE);

        welcome_user_tv = (TextView) menuView.findViewById(R.id.welcome_user_tv);
        wallet_user_text = (TextView) menuView.findViewById(R.id.wallet_user_text);
        recharge_menu = menuView.findViewById(R.id.recharge_menu);
        billing_menu = menuView.findViewById(R.id.billing_menu);
        contacts_menu = menuView.findViewById(R.id.contacts_menu);
        account_menu = menuView.findViewById(R.id.account_menu);
        settings_menu = menuView.findViewById(R.id.settings_menu);
        web_menu = menuView.findViewById(R.id.web_menu);
        faq_menu = menuView.findViewById(R.id.faq_menu);
        about_menu = menuView.findViewById(R.id.about_menu);
        legal_menu = menuView.findViewById(R.id.legal_menu);
        logout_menu = menuView.findViewById(R.id.logout_menu);
    }

    /**
     * Puts the menu under the activity's window content. Call once, after setContentView.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup viewDecor = (ViewGroup) activity.getWindow().getDecorView();
        viewActivity = viewDecor.getChildAt(0);
        viewDecor.removeViewAt(0);
        addView(viewActivity);
        viewDecor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Turns the content slightly (about the vertical axis) while the menu is open.
     */
    public void setUse3D(boolean use3D) {
        this.use3D = use3D;
    }

    /**
     * Size of the content while the menu is open, as a fraction of its full size.
     */
    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void setMenuListener(OnMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Opens the menu on the given side (DIRECTION_LEFT or DIRECTION_RIGHT).
     */
    public void openMenu(int direction) {
        if (viewActivity == null) {
            return;
        }
        opened = true;
        menuView.setVisibility(View.VISIBLE);
        menuView.setAlpha(0f);
        menuView.animate().alpha(1f).setDuration(ANIMATION_DURATION_MS).start();

        int width = viewActivity.getWidth();
        // A pivot beyond the far edge makes the shrinking content slide towards that edge: with
        // pivot 1.5 x width and scale 0.5 the content covers 0.75 to 1.25 x width.
        viewActivity.setPivotX(direction == DIRECTION_LEFT ? width * 1.5f : width * -0.5f);
        viewActivity.setPivotY(viewActivity.getHeight() * 0.5f);
        float rotation = use3D ? (direction == DIRECTION_LEFT ? -ROTATION_3D_DEGREES : ROTATION_3D_DEGREES) : 0f;
        viewActivity.animate()
                .scaleX(scaleValue)
                .scaleY(scaleValue)
                .rotationY(rotation)
                .setDuration(ANIMATION_DURATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (opened && menuListener != null) {
                            menuListener.openMenu();
                        }
                    }
                })
                .start();
    }

    /**
     * Closes the menu if it is open; the content goes back to full size.
     */
    public void closeMenu() {
        if (!opened || viewActivity == null) {
            return;
        }
        opened = false;
        menuView.animate().alpha(0f).setDuration(ANIMATION_DURATION_MS).start();
        viewActivity.animate()
                .scaleX(1f)
                .scaleY(1f)
                .rotationY(0f)
                .setDuration(ANIMATION_DURATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!opened) {
                            menuView.setVisibility(View.INVISIBLE);
                            if (menuListener != null) {
                                menuListener.closeMenu();
                            }
                        }
                    }
                })
                .start();
    }

    private boolean isOnContent(MotionEvent ev) {
        if (viewActivity == null) {
            return false;
        }
        // The hit rectangle follows the content's scale.
        viewActivity.getHitRect(contentRect);
        return contentRect.contains((int) ev.getX(), (int) ev.getY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the menu is open, touches on the shrunk content close the menu instead of reaching
        // the content.
        if (opened && ev.getActionMasked() == MotionEvent.ACTION_DOWN && isOnContent(ev)) {
            closingByTouch = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (closingByTouch) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP) {
                closingByTouch = false;
                if (isOnContent(ev)) {
                    closeMenu();
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                closingByTouch = false;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
