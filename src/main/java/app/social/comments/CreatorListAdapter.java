/*
 * Binds a list of creator records to RecyclerView rows showing an avatar, a nickname and an
 * optional introduction, and makes each row open that creator's social profile. onCreateViewHolder
 * always returns a CreatorViewHolder, and onBindViewHolder relies on that when it casts. The
 * holder looks up its child views once, and bind fills them for each position. setCreators
 * replaces the whole list and redraws every row.
 */
package app.social.comments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.bean.social.creator.CreatorModel;
import com.dravadex.pro.ui.main.social.user.SocialProfileActivity;

import app.resources.ResourceIds;
import app.resources.ResourceIdsB;

import java.util.List;

import app.util.StringUtils;

import app.ui.ImageLoader;

import app.config.DomainConfig;

public class CreatorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<CreatorModel.Creator> creators;

    public CreatorListAdapter(Context context, List<CreatorModel.Creator> creators) {
        this.context = context;
        this.creators = creators;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(ResourceIdsB.itemCreator, parent, false);
        return new CreatorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds no other holder type, whatever the
        // viewType is.
        CreatorViewHolder creatorHolder = (CreatorViewHolder) holder;
        creatorHolder.bind(creators.get(position));
    }

    @Override
    public int getItemCount() {
        return creators.size();
    }

    public void setCreators(List<CreatorModel.Creator> creators) {
        this.creators = creators;
        // A full refresh is used because the new list is taken by reference, with no diff against
        // the old one.
        notifyDataSetChanged();
    }

    public class CreatorViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatarView;
        public TextView nicknameView;
        public ImageView badgeView;
        public TextView introView;
        public TextView subtitleView;
        public LinearLayout containerView;

        /**
         * Child views are looked up once per holder here rather than on every bind.
         */
        public CreatorViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(ResourceIds.creatorAvatar);
            nicknameView = itemView.findViewById(ResourceIds.creatorNickname);
            badgeView = itemView.findViewById(ResourceIds.creatorBadge);
            introView = itemView.findViewById(ResourceIds.creatorIntro);
            subtitleView = itemView.findViewById(ResourceIds.creatorSubtitle);
            containerView = itemView.findViewById(ResourceIds.creatorContainer);
        }

        public void bind(CreatorModel.Creator creator) {
            // The raw photo URI goes through DomainConfig.resolveImageUrl before it is loaded into
            // the avatar view.
            ImageLoader.loadCroppedImage(context, DomainConfig.resolveImageUrl(creator.getPhotoUri()), avatarView);
            nicknameView.setText(creator.getNickName());
            introView.setText(creator.getSelfIntroduction());
            // A blank introduction hides the view with GONE, so it takes no space; a later
            // non-blank one bound to the same recycled holder makes it visible again.
            introView.setVisibility(StringUtils.isBlank(creator.getSelfIntroduction()) ? View.GONE : View.VISIBLE);
            // The listener is set again on every bind, so a recycled row opens the creator it now
            // shows, not the one it was first bound to.
            containerView.setOnClickListener(v -> openProfile(creator, v));
        }

        public final void openProfile(CreatorModel.Creator creator, View v) {
                    // Only the nickname identifies the profile to open; the clicked view is not
                    // used.
                    SocialProfileActivity.start(context, creator.getNickName(), true);
                }
    }
}
