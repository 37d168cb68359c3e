/*
 * Lists user profiles as tappable buddy tiles, each showing an avatar chosen by the profile's
 * buddy index and the profile's name, and passes the tapped profile to a BuddySelectListener.
 * onCreateViewHolder inflates a tile and BuddyViewHolder keeps its image, name and root views.
 * onBindViewHolder forwards to bindBuddy, which fills those views, wires the click and tilts the
 * tile according to its position.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.ThemeUtils;
import app.model.UserProfile;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import si.alvovel.kobi.kobi.R;

public final class BuddyAdapter extends RecyclerView.Adapter {

    private final BuddySelectListener delegate;
    /**
     * The caller's own list object; count and contents are read from it on every bind, so after
     * changing it the caller has to notify the adapter.
     */
    private final ArrayList localUsers;

    public BuddyAdapter(BuddySelectListener buddySelectListener, ArrayList arrayList) {
        Intrinsics.checkNotNullParameter(buddySelectListener, "delegate");
        Intrinsics.checkNotNullParameter(arrayList, "localUsers");
        this.delegate = buddySelectListener;
        this.localUsers = arrayList;
    }

    /**
     * Reads the profile at the position captured when the tile was bound and forwards it to the
     * delegate.
     */
    private static final void onBuddyClicked(BuddyAdapter buddyAdapter, int position, View view) {
        buddyAdapter.delegate.onBuddySelected((UserProfile) buddyAdapter.localUsers.get(position));
    }

    public void bindBuddy(BuddyViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        int buddyIndex = ((UserProfile) this.localUsers.get(position)).getBuddyIndex();
        // The avatar is resolved from the image view's own context using the profile's buddy index
        // and the NO_QUESTION avatar style.
        holder.getBuddyImage().setImageDrawable(ThemeUtils.getAvatarDrawable(holder.getBuddyImage().getContext(), buddyIndex, ThemeUtils.AvatarStyle.NO_QUESTION));
        holder.getUsernameView().setText(((UserProfile) this.localUsers.get(position)).getName());
        holder.getRootView().setOnClickListener(view -> onBuddyClicked(this, position, view));
        // Slight tilt that repeats every four items.
        float f = 0.0f;
        // Worked values: positions 0, 4, 8 get 0 degrees, 1 and 5 get 2, 2 and 6 get -1, 3 and 7
        // get -2.
        switch (position % 4) {
            case 1:
                f = 2.0f;
                break;
            case 2:
                f = -1.0f;
                break;
            case 3:
                f = -2.0f;
                break;
        }

        // The rotation is set on every bind, including 0, so a recycled tile never keeps the tilt
        // of its previous position.
        holder.getRootView().setRotation(f);
    }

    @Override
    public BuddyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View inflate = LayoutInflater.from(parent.getContext()).inflate(2131558517, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "from(parent.context).inf…n_element, parent, false)");
        return new BuddyViewHolder(inflate);
    }

    @Override
    public int getItemCount() {
        return this.localUsers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindBuddy((BuddyViewHolder) viewHolder, position);
    }

    /**
     * Caches the avatar, name and root views found once per inflated tile; the root must be a
     * LinearLayout or the cast throws.
     */
    public static final class BuddyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView buddyImage;
        private final TextView usernameView;
        private final LinearLayout rootView;

        public BuddyViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            View findViewById = itemView.findViewById(R.id.buddyImage);
            Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.id.buddyImage)");
            this.buddyImage = (ImageView) findViewById;
            View findViewById2 = itemView.findViewById(R.id.username);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "itemView.findViewById(R.id.username)");
            this.usernameView = (TextView) findViewById2;
            View findViewById3 = itemView.findViewById(R.id.rootView);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "itemView.findViewById(R.id.rootView)");
            this.rootView = (LinearLayout) findViewById3;
        }

        public final ImageView getBuddyImage() {
            return this.buddyImage;
        }

        public final LinearLayout getRootView() {
            return this.rootView;
        }

        public final TextView getUsernameView() {
            return this.usernameView;
        }
    }

    /**
     * Implemented by the screen that owns the list, to react to a tapped buddy.
     */
    public interface BuddySelectListener {
        void onBuddySelected(UserProfile userProfile);
    }
}
