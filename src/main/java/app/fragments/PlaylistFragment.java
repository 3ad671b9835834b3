/*
 * Shows the user's saved playlists from RecentSongsStore in a two-column grid. The user can add a
 * playlist through a dialog, filter the grid from the search menu, and open a tapped playlist in
 * SongByMyPlaylistActivity. The playlists list is created in onCreateView and handed to
 * PlaylistAdapter, so each change refills that same list in place and then notifies the adapter.
 * updateEmptyView chooses between the grid and a no-playlists notice. It runs after loading, after
 * an add, and whenever the adapter reports a list change.
 */
package app.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.R;
import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.SongByMyPlaylistActivity;

import app.music.adapters.PlaylistAdapter;
import app.music.interfaces.ItemClickListener;
import app.music.interfaces.OnSongActionListener;
import app.music.items.PlaylistItem;
import app.music.utils.ListHelper;
import app.music.utils.RecentSongsStore;

import java.util.ArrayList;

public class PlaylistFragment extends Fragment {
    /**
     * The same object the adapter shows; it is refilled in place, never replaced, so the adapter
     * keeps seeing it.
     */
    ArrayList<PlaylistItem> playlists;
    PlaylistAdapter playlistAdapter;
    RecyclerView recyclerView;
    FrameLayout emptyContainer;
    RecentSongsStore playlistManager;
    SearchView searchView;
    Button addButton;
    ListHelper playerController;

    public PlaylistFragment() {
        // Required empty public constructor
    }

    /**
     * Builds a titleless dialog with a name field, an add button and a close icon, then shows it
     * with the keyboard open.
     */
    private void showAddPlaylistDialog() {

        final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        final Dialog planDialog = new Dialog(getActivity());
        planDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        planDialog.setContentView(R.layout.layout_dialog_add_playlist);
        final EditText editText = planDialog.findViewById(R.id.et_dialog_addplay);
        ImageView iv_close_dialog = planDialog.findViewById(R.id.iv_addplay_close);
        Button button_add_myplay = planDialog.findViewById(R.id.button_addplay_add);
        button_add_myplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only name does nothing and the dialog stays open. When a
                // name is accepted, the untrimmed text is what gets saved.
                if (!editText.getText().toString().trim().isEmpty()) {
                    // The list returned by createPlaylist replaces the old contents entirely
                    // rather than being appended to them.
                    playlists.clear();
                    playlists.addAll(playlistManager.createPlaylist(editText.getText().toString(), true));
                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    playlistAdapter.notifyDataSetChanged();
                    updateEmptyView();
                    planDialog.dismiss();
                }

            }
        });
        iv_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                planDialog.dismiss();
            }
        });
        // A transparent window background lets the layout's own background show as drawn.
        planDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        // Set before show() so the animation style applies when the dialog opens.
        planDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        planDialog.show();
        // Applied after show(), making the dialog full width and as tall as its content.
        planDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // Open the keyboard for the name field once the dialog is shown
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Posting defers this until the dialog has been shown. Focus is requested so typed
                // text lands in the name field.
                inputMethodManager.showSoftInput(editText, 0);
                editText.requestFocus();
            }
        });

    }

    /**
     * When the list is empty, shows the no-data layout with the no-playlist text and its retry
     * button hidden.
     */
    private void updateEmptyView() {
        if (playlists.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Removed first so repeated calls keep a single notice.
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_err_nodata, null);
            final TextView tv = (TextView) layout.findViewById(R.id.tv_empty_msg);
            tv.setText(getString(R.string.err_no_playlist_found));
            layout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(layout);
        }
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Filters only while the search box is expanded. Returning true marks the change as
            // handled.
            if (playlistAdapter != null && !searchView.isIconified()) {
                playlistAdapter.getFilter().filter(newText);
                playlistAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves a submit to the SearchView's default handling.
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Replaces any existing menu items so only the search entry shows.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_playlist, container, false);
        playlistManager = new RecentSongsStore(getActivity());
        // On tap, opens SongByMyPlaylistActivity with the adapter's PlaylistItem at pos as the
        // item extra.
        playerController = new ListHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int pos, String tab) {

                Intent intent = new Intent(getActivity(), SongByMyPlaylistActivity.class);
                intent.putExtra("item", playlistAdapter.getItem(pos));
                startActivity(intent);

            }
        });
        playlists = new ArrayList<>();
        // Read once per view; later adds refill the list from createPlaylist's result.
        playlists.addAll(playlistManager.getPlaylists(true));
        addButton = view.findViewById(R.id.button_add_myplaylist);
        emptyContainer = view.findViewById(R.id.fl_empty);
        recyclerView = view.findViewById(R.id.rv_myplaylist);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPlaylistDialog();
            }
        });
        // Taps reported by the adapter go through playerController.handleClick with an empty tab
        // string. onListChanged keeps the empty notice in step when the adapter changes the list.
        playlistAdapter = new PlaylistAdapter(getActivity(), playlists, new OnSongActionListener() {
            @Override
            public void onListChanged() {
                updateEmptyView();
            }

            @Override
            public void onClick(int position) {

                playerController.handleClick(position, "");
            }
        }, true);
        recyclerView.setAdapter(playlistAdapter);
        // Sets the first state before anything is drawn, showing the notice if the store had no
        // playlists.
        updateEmptyView();
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        return view;

    }
}
