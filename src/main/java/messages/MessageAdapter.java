package messages;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.bean.home.MessageResp;

import app.dialogs.LinkTouchListener;
import app.navigation.RouteFacade;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import res.StringIds;
import res.DrawableIds;
import res.LayoutIds;

import adapter.BaseRecyclerAdapter;

import compat.ColorUtil;

import java.util.List;

import app.util.StringUtils;

import org.sufficientlysecure.htmltextview.HtmlTextView;
import org.sufficientlysecure.htmltextview.OnClickATagListener;

public class MessageAdapter extends BaseRecyclerAdapter<MessageResp, MessageAdapter.MessageViewHolder> {

    public String filter;

    public boolean unreadOnly;

    public MessageAdapter(Context context, List<MessageResp> data, String filter) {
        super(context, data, LayoutIds.item_message);
        this.filter = filter;
    }

    @Override
    public MessageViewHolder createHolder(View view) {
        return new MessageViewHolder(view);
    }

    @Override
    public void bindItem(MessageViewHolder holder, MessageResp item, int position) {
        holder.bindMessage(item);
        attachItemClick(holder);
    }


    public class MessageViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public HtmlTextView contentView;
        public TextView timeView;
        public LinearLayout container;
        public ImageView iconView;
        public ImageView newBadge;

        public MessageViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ResourceIds.tv_title);
            contentView = itemView.findViewById(ResourceIds.tv_content);
            timeView = itemView.findViewById(ResourceIds.tv_time);
            container = itemView.findViewById(ResourceIds.ll_container);
            iconView = itemView.findViewById(ResourceIds.iv_icon);
            newBadge = itemView.findViewById(ResourceIds.iv_new_badge);
        }

        public void bindMessage(MessageResp item) {

            SpannableString spanStr = new SpannableString(context.getString(StringIds.message_new_tag));
            spanStr.setSpan(new ForegroundColorSpan(ColorUtil.getColor(context, ColorRes.new_tag)), 0, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The new tag, white title and badge appear only for unread items while unreadOnly is
            // set.
            if (item.getReadFlag() == 0 && unreadOnly) {
                titleView.setTextColor(Color.WHITE);
                // The text is cleared first so that appended spans do not pile up on recycled
                // views.
                titleView.setText("");
                titleView.append(spanStr);
                titleView.append(" ");
                setTitleHtml(titleView, StringUtils.isBlank(item.getTitle()) ? "" : item.getTitle());
                newBadge.setVisibility(View.VISIBLE);
            } else {
                titleView.setTextColor(ColorUtil.getColor(context, ColorRes.text_read));
                setTitleHtml(titleView, StringUtils.isBlank(item.getTitle()) ? "" : item.getTitle());
                newBadge.setVisibility(View.GONE);
            }
            setContentHtml(contentView, item.getContent());

            timeView.setText(item.getTimeStamp());
            context.getResources().getIdentifier("ic_home_" + item.getCategory(), "drawable", context.getPackageName());
            iconView.setImageResource(getCategoryIcon(item.getCategory()));
        }

        public final @DrawableRes
        int getCategoryIcon(String category) {
            if (StringUtils.isBlank(category)) return DrawableIds.ic_message_default;
            // Matching is a case-insensitive substring test, and the order decides ties: a
            // category containing both "tournament" and "vip" gets the tournament icon.
            if (category.toLowerCase().contains("tournament")) return DrawableIds.ic_message_tournament;
            if (category.toLowerCase().contains("vip")) return DrawableIds.ic_message_vip;
            if (category.toLowerCase().contains("promotions")) return DrawableIds.ic_message_promotions;
            return DrawableIds.ic_message_default;
        }

        public void setTitleHtml(TextView tv, String htmlText) {
            // FROM_HTML_MODE_LEGACY needs API 24; older devices use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tv.setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY));
            } else {
                tv.setText(Html.fromHtml(htmlText));
            }

            // The movement method is cleared so that touches are handled through LinkTouchListener
            // instead.
            tv.setMovementMethod(null);
            tv.setOnTouchListener(new LinkTouchListener());
        }

        public void setContentHtml(HtmlTextView tv, String htmlText) {
            tv.setOnClickATagListener(new OnClickATagListener() {
                @Override
                public boolean onClick(
                        View widget,
                        String spannedText,
                        @Nullable String href
                ) {
                    if (href != null) {
                        if (href.startsWith("action://start")) {
                            Uri uri = Uri.parse(href);
                            String app = uri.getQueryParameter("app");
                            String web = uri.getQueryParameter("web");

                            openRoute(web, app);
                        }

                    }
                    return true;
                }
            });
            // The click listener is set before the HTML so that links in the new text use it.
            tv.setHtml(htmlText);
            tv.setMovementMethod(null);
            tv.setOnTouchListener(new LinkTouchListener());
        }
    }

    public final void openRoute(String web, String app) {
        // Nothing is routed when both targets are blank.
        if (StringUtils.isBlank(app) && StringUtils.isBlank(web)) return;

        RouteFacade.route(context, app, web, null);
    }

    /**
     * This affects only rows bound afterwards; the adapter does not rebind visible rows itself.
     */
    public void setUnreadOnly(boolean unreadOnly) {
        this.unreadOnly = unreadOnly;
    }
}
