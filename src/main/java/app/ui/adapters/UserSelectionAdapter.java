/*
 * Lists the license's local users, other than the currently selected one, as toggleable tag
 * buttons, and keeps the set of chosen users. The constructor gathers the users and sorts them by
 * name once. A tap flips the button, adds or removes the user in selectedUsers keyed by document
 * ID, then notifies the SelectionListener. Binding re-syncs each recycled button with that map,
 * and callers read the result through getSelectedUsers.
 */
package app.ui.adapters;

import app.model.SessionState;
import app.model.ThemeUtils;
import app.model.UserProfile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import si.alvovel.kobi.kobi.R;
import si.alvovel.kobi.kobi.utils.custom_views.KobiTagButton;

public class UserSelectionAdapter extends RecyclerView.Adapter {

    private ArrayList users = new ArrayList();
    /**
     * Chosen users keyed by document ID, so a user can appear only once; binding treats the
     * presence of a key as selected.
     */
    private HashMap selectedUsers = new HashMap();

    private SelectionListener listener;

    public interface SelectionListener {
        void onSelectionChanged();
    }

    public UserSelectionAdapter(SelectionListener listener) {
        super();
        this.listener = listener;

        SessionState ss = SessionState.instance;

        UserProfile currentUser = ss.getSelectedUser();

        List<UserProfile> localUsers = ss.getLicenseUser().getLocalUsers();
        for (UserProfile localUser : localUsers) {
            // Compared by reference, so only the exact object held as the selected user is left
            // out.
            if (localUser != currentUser) {
                this.users.add(localUser);
            }
        }

        users.sort(UserProfile.Companion.getNameComparator());
    }

    private void onUserClick(UserViewHolder holder, final int position, View view) {
        // The button is flipped first, and its new state decides whether the user is added to or
        // removed from the map.
        holder.tagButton.toggleSelected();

        UserProfile user = (UserProfile) users.get(position);

        if (holder.tagButton.isTagSelected()) {
            selectedUsers.put(user.getDocumentId(), user);
        } else {
            selectedUsers.remove(user.getDocumentId());
        }

        // Notify listener
        if (listener != null) {
            // Runs after the map changes so the listener reads the updated selection; it is
            // skipped when the adapter was built with a null listener.
            listener.onSelectionChanged();
        }
    }

    public HashMap getSelectedUsers() {
        // Returns the adapter's own map rather than a copy, so changes made through it show up in
        // rows on their next bind.
        return selectedUsers;
    }

    /**
     * Sets the tag button's selected state from selectedUsers, so a recycled holder shows the
     * bound row's true selection.
     */
    public void bindUser(UserViewHolder holder, final int position) {
        UserProfile user = (UserProfile) this.users.get(position);

        Context context = holder.tagButton.iconView.getContext();

        int buddyIndex = ((UserProfile) users.get(position)).getBuddyIndex();

        holder.tagButton.titleView.setText(user.getName());

        if (holder.tagButton.isTagSelected() != selectedUsers.containsKey(user.getDocumentId())) {
            // toggleSelected flips the state rather than setting it, so it is called only when the
            // button disagrees with the map.
            holder.tagButton.toggleSelected();
        }

        // Set buddy icon
        holder.tagButton.iconView.setImageDrawable(ThemeUtils.getAvatarDrawable(context, buddyIndex, ThemeUtils.AvatarStyle.SMALL_ROUND));

        // Delegate
        holder.tagButton.setOnClickListener((view) -> {
            // position is the one captured at bind time and indexes users, the same list
            // onUserClick reads.
            onUserClick(holder, position, view);
        });
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(2131558701, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUser((UserViewHolder) holder, position);
    }

    class UserViewHolder extends RecyclerView.ViewHolder {

        KobiTagButton tagButton;

        UserViewHolder(View itemView) {
            super(itemView);

            tagButton = itemView.findViewById(R.id.item_user_root);
        }
    }
}
