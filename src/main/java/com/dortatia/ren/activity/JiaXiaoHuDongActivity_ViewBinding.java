/*
 * Butter Knife view binding that copies fifteen views of a JiaXiaoHuDongActivity's layout into
 * that activity's fields, and later sets them all back to null. The one-argument constructor
 * searches the activity's whole window. The two-argument one searches any given root. unbind may
 * be called only once per binding.
 */
package com.dortatia.ren.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortatia.ren.R;

public class JiaXiaoHuDongActivity_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind. A null value marks bindings that were already
   * cleared.
   */
  private JiaXiaoHuDongActivity target;

  @UiThread
  public JiaXiaoHuDongActivity_ViewBinding(JiaXiaoHuDongActivity target) {
    // Searches the window's decor view, so the activity must already have called setContentView,
    // or the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JiaXiaoHuDongActivity_ViewBinding(JiaXiaoHuDongActivity target, View source) {
    this.target = target;

    // Each lookup throws if source lacks the id or the view is not of the given class. The quoted
    // text names the field in that error.
    target.appNotice = Utils.findRequiredViewAsType(source, R.id.app_notice, "field 'appNotice'", TextView.class);
    target.appHomework = Utils.findRequiredViewAsType(source, R.id.app_homework, "field 'appHomework'", TextView.class);
    target.appComment = Utils.findRequiredViewAsType(source, R.id.app_comment, "field 'appComment'", TextView.class);
    target.appPraise = Utils.findRequiredViewAsType(source, R.id.app_praise, "field 'appPraise'", TextView.class);
    target.appResults = Utils.findRequiredViewAsType(source, R.id.app_results, "field 'appResults'", TextView.class);
    target.appStudent = Utils.findRequiredViewAsType(source, R.id.app_student, "field 'appStudent'", LinearLayout.class);
    target.sendNoticeImg = Utils.findRequiredViewAsType(source, R.id.sendNoticeImg, "field 'sendNoticeImg'", ImageButton.class);
    target.sendNoticeText = Utils.findRequiredViewAsType(source, R.id.sendNoticeText, "field 'sendNoticeText'", TextView.class);
    target.sendHomeworkImg = Utils.findRequiredViewAsType(source, R.id.sendHomeworkImg, "field 'sendHomeworkImg'", ImageButton.class);
    target.sendHomeworkText = Utils.findRequiredViewAsType(source, R.id.sendHomeworkText, "field 'sendHomeworkText'", TextView.class);
    target.sendCommentImg = Utils.findRequiredViewAsType(source, R.id.sendCommentImg, "field 'sendCommentImg'", ImageButton.class);
    target.sendCommentText = Utils.findRequiredViewAsType(source, R.id.sendCommentText, "field 'sendCommentText'", TextView.class);
    target.sendPraiseImg = Utils.findRequiredViewAsType(source, R.id.sendPraiseImg, "field 'sendPraiseImg'", ImageButton.class);
    target.sendPraiseText = Utils.findRequiredViewAsType(source, R.id.sendPraiseText, "field 'sendPraiseText'", TextView.class);
    target.appSendLayout = Utils.findRequiredViewAsType(source, R.id.app_send_layout, "field 'appSendLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    JiaXiaoHuDongActivity target = this.target;
    // A second unbind fails loudly here instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field lets the views be released even while the activity object is still
    // referenced. Any later use of these fields in the activity finds null.
    target.appNotice = null;
    target.appHomework = null;
    target.appComment = null;
    target.appPraise = null;
    target.appResults = null;
    target.appStudent = null;
    target.sendNoticeImg = null;
    target.sendNoticeText = null;
    target.sendHomeworkImg = null;
    target.sendHomeworkText = null;
    target.sendCommentImg = null;
    target.sendCommentText = null;
    target.sendPraiseImg = null;
    target.sendPraiseText = null;
    target.appSendLayout = null;
  }
}
