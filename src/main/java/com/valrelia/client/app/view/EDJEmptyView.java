/*
 * Builds a placeholder panel from a layout of an icon and a title, and styles it from unprefixed
 * XML attributes: image, background, title, textColor and marginTop. The constructor inflates the
 * layout and finds the children, then applies the attributes once. Public setters change the title
 * or icon later.
 */
package com.valrelia.client.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrelia.client.app.R;
import com.valrelia.client.app.utils.SizeUtils;

public class EDJEmptyView extends LinearLayout {

  private Context mContext;

  private LinearLayout viewBodyContainer;

  private ImageView imgIcon;

  private TextView tvTitle;

  private int iconResource;

  private int backgroundResource;

  private String title;

  /**
   * Zero means no color was given. It is replaced by the R.color.c666 resource before it is
   * applied.
   */
  private int textColor = 0;

  /**
   * Inflating with attachToRoot true and looking up the three children must come before
   * initWithAttributes, because that method writes into them.
   */
  public EDJEmptyView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    LayoutInflater.from(context).inflate(R.layout.view_edj_empty_view, this, true);
    viewBodyContainer = (LinearLayout)findViewById(R.id.view_body_container);
    imgIcon = (ImageView)findViewById(R.id.img_empty_icon);
    tvTitle = (TextView)findViewById(R.id.tv_empty_title);
    initWithAttributes(context, attrs);
  }

  /**
   * Passing null attrs makes initWithAttributes return at once, so the layout's own defaults stay.
   */
  public EDJEmptyView(Context context) {
    this(context, null);
    mContext = context;
  }

  @SuppressWarnings("deprecation")
  private void initWithAttributes(Context context, AttributeSet attrs) {
    if (attrs == null) {
      return;
    }

    // A null namespace matches only attributes written without a prefix, such as
    // image="@drawable/x", not app:image.
    iconResource = attrs.getAttributeResourceValue(null, "image", 0);
    backgroundResource = attrs.getAttributeResourceValue(null, "background", 0);
    if (backgroundResource != 0) {
      setBackgroundResource(backgroundResource);
    }
    // title
    int titleResource = attrs.getAttributeResourceValue(null, "title", 0);
    // A title given as a string resource wins, and the raw attribute text is used only when no
    // resource id is present.
    if (titleResource != 0) {
      title = context.getString(titleResource);
    } else {
      title = attrs.getAttributeValue(null, "title");
    }

    // text color
    int textColorResource = attrs.getAttributeResourceValue(null, "textColor", 0);
    if (textColorResource != 0) {
      textColor = context.getResources().getColor(textColorResource);
    } else {
      String strColor = attrs.getAttributeValue(null, "textColor");
      // Take "#FF0000" as a trace. Stripping "#" gives "FF0000", which parses to 0xFF0000. Because
      // it has six digits, 0xFF000000 is added, giving the opaque 0xFFFF0000. An eight-digit value
      // keeps its own alpha through the int cast.
      if (!TextUtils.isEmpty(strColor) && strColor.matches("^#[0-9A-Fa-f]+$")) {
        strColor = strColor.substring(1);
        textColor = (int) Long.parseLong(strColor, 16);
        if (strColor.length() == 6) {
          textColor = 0xFF000000 + textColor;
        }
      }
    }

    int marginTop = attrs.getAttributeIntValue(null, "marginTop", 0);
    // The cast needs the body container to sit inside a FrameLayout in view_edj_empty_view.
    FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)viewBodyContainer.getLayoutParams();
    p.topMargin = SizeUtils.dp2px(getContext(), marginTop);
    viewBodyContainer.setLayoutParams(p);

    if (textColor == 0) {
      textColor = context.getResources().getColor(R.color.c666);
    }
    if (textColor != 0) {
      tvTitle.setTextColor(textColor);
    }

    if (iconResource != 0) {
      imgIcon.setImageResource(iconResource);
    }

    if (!TextUtils.isEmpty(title)) {
      tvTitle.setText(title);
    }

  }

  /**
   * Null or empty text is ignored. The title field is not updated here, unlike setTitle(int).
   */
  public void setTitle(String title) {
    if (!TextUtils.isEmpty(title)) {
      tvTitle.setText(title);
    }
  }

  public void setTitle(int titleResource) {
    if (titleResource != 0) {
      this.title = getContext().getResources().getString(titleResource);
      tvTitle.setText(this.title);
    }
  }

  public void setIconResource(int iconResource) {
    if (iconResource != 0) {
      imgIcon.setImageResource(iconResource);
    }
  }

  /**
   * Any string is written, including an empty one, so a message can also be cleared.
   */
  public void setNetworkError(String str) {
    try {
      tvTitle.setText(str);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
