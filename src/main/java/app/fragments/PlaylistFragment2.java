/*
 * Shows the user's saved offline playlists in a two-column grid, lets the user create one through
 * a dialog, and opens a tapped playlist in SongByOFFPlaylistActivity. The fragment keeps one
 * playlists list that the adapter displays. Each refresh clears that list, refills it from
 * RecentSongsStore, notifies the adapter and re-checks the empty view. Refreshes happen when the
 * page becomes visible, on resumes after the first, and after a playlist is created. While the
 * search view is expanded, typing filters the adapter.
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

import app.music.adapters.PlaylistAdapter;
import app.music.interfaces.ItemClickListener;
import app.music.interfaces.OnSongActionListener;
import app.music.items.PlaylistItem;
import app.music.utils.ListHelper;
import app.music.utils.RecentSongsStore;

import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.R;
import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.SongByOFFPlaylistActivity;

import java.util.ArrayList;

public class PlaylistFragment2 extends Fragment {

    RecyclerView recyclerView;
    /**
     * Refreshes clear and refill this same instance and then notify the adapter that was given it
     * in onCreateView, rather than assigning a new list.
     */
    ArrayList<PlaylistItem> playlists;
    PlaylistAdapter playlistAdapter;
    /**
     * Created in onCreateView; every read and the create call pass false as their flag.
     */
    RecentSongsStore playlistStore;
    Button addButton;
    FrameLayout emptyContainer;
    SearchView searchView;

    ListHelper itemHelper;

    /**
     * Stays false until the first onResume, which lets onResume skip the reload that onCreateView
     * has just done.
     */
    Boolean loaded = false;

    public static PlaylistFragment2 newInstance(int page) {
        return new PlaylistFragment2();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A non-null adapter means onCreateView has run, so playlists, playlistStore and the views
        // exist.
        if (isVisibleToUser && playlistAdapter != null) {
            playlists.clear();
            playlists.addAll(playlistStore.getPlaylists(false));
            playlistAdapter.notifyDataSetChanged();
            updateEmptyView();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    // The first resume only marks the fragment as loaded; later ones refresh the list
    @Override
    public void onResume() {
        // Later resumes, such as returning from the playlist screen, reload so changes made
        // elsewhere appear.
        if (loaded && playlistAdapter != null) {
            playlists.clear();
            playlists.addAll(playlistStore.getPlaylists(false));
            playlistAdapter.notifyDataSetChanged();
            updateEmptyView();
        } else loaded = true;
        super.onResume();
    }

    private void showAddPlaylistDialog() {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);
        final EditText editText = dialog.findViewById(R.id.et_dialog_addplay);
        Button add = dialog.findViewById(R.id.button_addplay_add);
        ImageView close = dialog.findViewById(R.id.iv_addplay_close);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only name is ignored and the dialog stays open; otherwise
                // the name is passed untrimmed, so "  Rock " is stored with its spaces.
                if (!editText.getText().toString().trim().isEmpty()) {
                    playlists.clear();
                    // The list that createPlaylist returns replaces the shown contents, so the new
                    // playlist appears without a separate read.
                    playlists.addAll(playlistStore.createPlaylist(editText.getText().toString(), false));
                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    playlistAdapter.notifyDataSetChanged();
                    updateEmptyView();
                    dialog.dismiss();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // A transparent window background lets only the dialog layout's own drawing show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Assigning into the window's attribute object sets the enter and exit animation style
        // used when the dialog shows.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // The dialog spans the full screen width and is only as tall as its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        Handler handler = new Handler();
        // Posting runs the keyboard request on a later pass of the main loop, after show() has
        // returned, instead of during the dialog's setup.
        handler.post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(editText, 0);
                editText.requestFocus();
            }
        });
    }

    /**
     * Rebuilds the no-data view on each empty call, after removeAllViews, so copies never pile up;
     * the retry button stays hidden.
     */
    private void updateEmptyView() {
        if (playlists.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            emptyContainer.removeAllViews();
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = li.inflate(R.layout.layout_err_nodata, null);
            TextView tvEmpty = (TextView) view.findViewById(R.id.tv_empty_msg);
            tvEmpty.setText(getString(R.string.err_no_playlist_found));
            view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(view);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Replaces any items already in the menu with just the search item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering applies only while the search view is expanded.
            if (playlistAdapter != null && !searchView.isIconified()) {
                playlistAdapter.getFilter().filter(newText);
                playlistAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_my_playlist, container, false);
        playlistStore = new RecentSongsStore(getActivity());

        itemHelper = new ListHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int pos, String type) {
                Intent i = new Intent(getActivity(), SongByOFFPlaylistActivity.class);
                // putExtra takes the PlaylistItem object itself, so the class must be Parcelable
                // or Serializable.
                i.putExtra("item", playlistAdapter.getItem(pos));
                startActivity(i);
            }
        });

        playlists = new ArrayList<>();
        // The first load happens here, which is why the first onResume does not reload.
        playlists.addAll(playlistStore.getPlaylists(false));
        addButton = rootView.findViewById(R.id.button_add_myplaylist);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        recyclerView = rootView.findViewById(R.id.rv_myplaylist);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // With nested scrolling off, the grid does not take part in a surrounding scrolling
        // parent's nested scroll.
        recyclerView.setNestedScrollingEnabled(false);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPlaylistDialog();
            }
        });

        // onListChanged lets the adapter ask for the empty view to be re-checked when it changes
        // the list itself.
        playlistAdapter = new PlaylistAdapter(getActivity(), playlists, new OnSongActionListener() {
            @Override
            public void onClick(int pos) {
                itemHelper.handleClick(pos, "");
            }

            @Override
            public void onListChanged() {
                updateEmptyView();
            }
        }, false);
        recyclerView.setAdapter(playlistAdapter);
        updateEmptyView();

        // Needed for onCreateOptionsMenu to be called, which adds the search item.
        setHasOptionsMenu(true);

        return rootView;
    }
}
