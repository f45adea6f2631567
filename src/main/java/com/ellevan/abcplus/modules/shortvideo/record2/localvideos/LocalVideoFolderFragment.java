/*
 * Lists session folders from AbCameraMediaRepository into folders and passes them to
 * LocalVideoFolderAdapter, with one summary per folder keyed by its absolute path. initView builds
 * the adapter over the same list, and loadFolders refills that list and notifies the adapter. The
 * option menu works on the File of the tapped row. Its delete path clears per-video and
 * per-session data, removes the session, sweeps invalid folders and reloads.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.os.Bundle;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.evratix.baseproject.base.TSFragment;
import com.fenrerix.shortvideo.media.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The recorded sessions, one folder each, with their cover, video count and size. A tap opens the
 * session's videos; the option menu opens its data page or deletes it.
 */
public class LocalVideoFolderFragment extends TSFragment {

    /**
     * Rows in display order; the click handlers index it by adapter position.
     */
    public final List<File> folders = new ArrayList<>();
    public LocalVideoFolderAdapter adapter;
    public TextView tvEmpty;

    public static LocalVideoFolderFragment newInstance(@Nullable Bundle args) {
        LocalVideoFolderFragment fragment = new LocalVideoFolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.fragment_local_video_folder;
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.local_video_folder_title);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        tvEmpty = rootView.findViewById(R.id.tv_local_folder_empty);
        RecyclerView recyclerView = rootView.findViewById(R.id.rv_local_folders);
        adapter = new LocalVideoFolderAdapter(getContext(), R.layout.item_local_video_folder, folders);
        adapter.setOnItemClickListener(new LocalVideoFolderAdapter.LocalVideoItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                LocalVideoSelectActivity.start(requireActivity(), folders.get(position).getName());
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }

            @Override
            public void onOptionClick(View view, RecyclerView.ViewHolder holder, int position) {
                showOptions(view, folders.get(position));
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        super.initData();
        loadFolders();
    }

    /**
     * Reads every folder's video list synchronously on the calling thread, so its cost grows with
     * the number of sessions. It needs initView to have run, since it uses adapter and tvEmpty.
     */
    public final void loadFolders() {
        folders.clear();
        folders.addAll(AbCameraMediaRepository.listFolders(requireContext()));
        Map<String, LocalVideoFolderAdapter.FolderVideoSummary> summaries = new HashMap<>();
        for (File folder : folders) {
            ArrayList<VideoInfo> videos = AbCameraMediaRepository.listFolderVideos(requireContext(), folder.getName());
            // Summaries are keyed by each folder's absolute path, not by its name.
            summaries.put(folder.getAbsolutePath(), LocalVideoFolderAdapter.summarizeFolder(getContext(), videos));
        }
        adapter.setSummaries(summaries);
        adapter.notifyDataSetChanged();
        // The empty note shows only when no folder was found.
        tvEmpty.setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public final void showOptions(View anchor, File folder) {
        PopupMenu menu = new PopupMenu(requireContext(), anchor);
        menu.getMenu().add(0, 1, 0, "比赛数据");
        menu.getMenu().add(0, 2, 1, "删除");
        menu.setOnMenuItemClickListener(item -> {
            // Item id 1 opens the match data page; every other id, here only 2, asks before
            // deleting.
            if (item.getItemId() == 1) {
                // The session start time is parsed from the folder name, as
                // LocalVideoSelectFragment does when none is passed to it.
                VideoDataActivity.start(requireActivity(), folder.getName(),
                        RecordTimeResolver.parseTimestampMillis(folder.getName()));
            } else {
                showDeleteTipPopupWindow("删除该场次的全部视频？", () -> {
                    // The session's stats, transcripts and score events go with its videos.
                    for (VideoInfo video : AbCameraMediaRepository.listFolderVideos(requireContext(), folder.getName())) {
                        LocalVideoDataCleanup.clearVideoData(new File(video.getPath()));
                    }
                    LocalVideoDataCleanup.clearSessionData(folder.getName(), folder.getName());
                    AbCameraMediaRepository.deleteSession(requireContext(), folder);
                    // Other folders judged invalid are swept next, then the list reloads so the
                    // deleted session disappears.
                    LocalVideoInvalidFolderCleanup.deleteInvalidFolders(requireContext());
                    loadFolders();
                }, true);
            }
            // The click is always consumed.
            return true;
        });
        menu.show();
    }
}
