/*
 * Lets the user browse external storage in a grid, preview small MP3 files and pick one. The
 * chosen file is copied into the app's cache as audio.mp3, and the screen then finishes with
 * RESULT_OK. currentPath holds the shown directory. loadDirectory lists it into FileAdapter, which
 * orders folders first and then by name, and tags each cell with its FileEntry for the click
 * handler. A preview replaces the mediaPlayer field, starts a progress thread bound to that
 * instance and animates the player panel in. The accept button's tag carries the previewed file
 * name. The result is set to RESULT_CANCELED during setup, so leaving any other way reports
 * cancellation.
 */
package ir.vallaren.wow.Activity;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daasuu.ei.Ease;

import ir.vallaren.wow.R;
import ir.vallaren.wow.Tools.Feedback;
import ir.vallaren.wow.Tools.FontProvider;
import ir.vallaren.wow.Tools.UiUtils;
import ir.vallaren.wow.Tools.ViewAnimator2;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileManager extends BaseActivity
{
    /**
     * Only given a typeface in applyStyles; no listener is set on it here.
     */
    Button acceptButton;
    GridView fileGrid;
    /**
     * Absolute path of the listed directory, with no trailing slash. It starts at the external
     * storage root, grows by one segment per folder click and loses its last segment in
     * onBackPressed.
     */
    String currentPath;
    FileManager.FileAdapter adapter;
    /**
     * The current preview player, or null. The progress thread compares this field with its own
     * player to know whether it is still current.
     */
    MediaPlayer mediaPlayer;
    RelativeLayout playerLayout;
    TextView playerNowText , playerEndText , fileNameText;
    ImageButton closePlayerButton , acceptFileButton;
    ProgressBar playerProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.design_file_manager);
        findViews();
        initContent();
        setupListeners();
    }

    private void setupListeners()
    {
        // The header back button finishes the screen at once, unlike system back, which walks up
        // one directory.
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Feedback.getInstance(FileManager.this.getBaseContext()).playBack();
                finish();
            }
        });

        fileGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Feedback.getInstance(FileManager.this.getBaseContext()).playClick();
                // The tag is the FileEntry that FileAdapter.getView stored on this cell, so the
                // entry comes from the view rather than from position.
                final FileEntry fileEntry = (FileEntry) view.getTag();
                // Folders are entered; a file is previewed only if FileEntry marked it playable,
                // so a click on any other file does nothing.
                if (fileEntry.isDirectory())
                {
                    // Example: "/storage/emulated/0" plus the folder "Music" gives
                    // "/storage/emulated/0/Music".
                    currentPath = currentPath + "/" + fileEntry.getName();
                    loadDirectory(currentPath);
                }
                else
                {
                    if (fileEntry.isPlayable())
                    {
                        try
                        {
                            // Any earlier preview is stopped and released before a new player
                            // replaces the field.
                            if (mediaPlayer != null) {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                            }
                            FileInputStream fis = new FileInputStream(currentPath + "/" + fileEntry.getName());
                            // setDataSource(FileDescriptor) lets the caller close the descriptor
                            // once it returns, so fis is closed right after and before prepare.
                            FileDescriptor fd = fis.getFD();
                            if (fd != null)
                            {
                               mediaPlayer = new MediaPlayer();
                                mediaPlayer.setDataSource(fd);
                                fis.close();
                                // prepare() is synchronous, so getDuration() is valid when it is
                                // read below for the end label and the progress maximum.
                                mediaPlayer.prepare();
                                mediaPlayer.start();


                                // Wakes every second and posts the elapsed time and progress to
                                // the UI thread. It stops when the mediaPlayer field no longer
                                // holds this player, after close, a new preview or leaving, or
                                // when the position reaches the duration.
                                final MediaPlayer player = mediaPlayer;
                                final Thread progressThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {


                                        try {
                                            // The check runs before each one-second sleep, so the
                                            // thread can outlive its player by up to a second; the
                                            // identity check inside the posted update covers that
                                            // gap.
                                            while (mediaPlayer == player && player.getCurrentPosition() < player.getDuration())
                                            {
                                                try
                                                {
                                                    Thread.sleep(1000);



                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The screen may have closed this player
                                                            // since the post.
                                                            if (mediaPlayer != player)
                                                                return;
                                                            // Example: a position of 75,000 ms gives 75 s, shown
                                                            // as "01:15".
                                                            int nowSeconds = mediaPlayer.getCurrentPosition() / 1000;

                                                            playerNowText.setText(
                                                                    String.format("%s:%s",
                                                                            new DecimalFormat("00").format(nowSeconds / 60),
                                                                            new DecimalFormat("00").format(nowSeconds % 60)));
                                                            // Progress is in milliseconds to match
                                                            // setMax(getDuration()).
                                                            playerProgress.setProgress(mediaPlayer.getCurrentPosition());

                                                        }
                                                    });
                                                }
                                                catch (InterruptedException e)
                                                {
                                                    // An interrupt is only printed, and the loop keeps
                                                    // going while its condition holds.
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (IllegalStateException ignored) {
                                            // released between the check and the calls
                                        }




                                    }
                                });
                                progressThread.start();

                                // The parameter shadows the field and is the finished player. It
                                // is stopped and the panel hidden, but the field still holds it
                                // until close, a new preview or onDestroy releases it.
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {

                                        mediaPlayer.stop();
                                        playerLayout.setVisibility(View.GONE);
                                        closePlayerButton.setVisibility(View.GONE);
                                        acceptFileButton.setVisibility(View.GONE);


                                    }
                                });

                                // Example: 200,500 ms gives 200 s by integer division, shown as
                                // "03:20".
                                int endSeconds = mediaPlayer.getDuration() / 1000;

                                playerEndText.setText(
                                        String.format("%s:%s",
                                                new DecimalFormat("00").format(endSeconds / 60),
                                                new DecimalFormat("00").format(endSeconds % 60)));
                                fileNameText.setText(fileEntry.getName());

                                // The maximum is the duration in milliseconds, the same unit the
                                // progress thread writes.
                                playerProgress.setMax(mediaPlayer.getDuration());

                                // Entry animations: the panel and both time labels move to offset
                                // 0 from ±40 via addDpProperty, the labels and the name start
                                // after a 200 delay, and both buttons scale up from 0.4 to 1.
                                new ViewAnimator2.AnimationBuilder(playerLayout).addDpProperty(FileManager.this.getBaseContext(), ViewAnimator2.ViewProperty.translationY, 40 , 0 ).setInterpolator(Ease.BOUNCE_OUT).build().start();
                                new ViewAnimator2.AnimationBuilder(playerEndText).addDpProperty(FileManager.this.getBaseContext(), ViewAnimator2.ViewProperty.translationX, 40 , 0).setInterpolator(Ease.BOUNCE_OUT).setStartDelay(200).build().start();
                                new ViewAnimator2.AnimationBuilder(playerNowText).addDpProperty(FileManager.this.getBaseContext(), ViewAnimator2.ViewProperty.translationX, -40 , 0).setInterpolator(Ease.BOUNCE_OUT).setStartDelay(200).build().start();
                                new ViewAnimator2.AnimationBuilder(fileNameText).addProperty(ViewAnimator2.ViewProperty.alpha, 0 , 1 ).setInterpolator(Ease.QUART_OUT).setStartDelay(200).build().start();
                                new ViewAnimator2.AnimationBuilder(closePlayerButton).addProperty(ViewAnimator2.ViewProperty.scaleX, 0.4f , 1 ).addProperty(ViewAnimator2.ViewProperty.scaleY, 0.4f , 1 ).setInterpolator(Ease.QUART_OUT).build().start();
                                new ViewAnimator2.AnimationBuilder(acceptFileButton).addProperty(ViewAnimator2.ViewProperty.scaleX, 0.4f , 1 ).addProperty(ViewAnimator2.ViewProperty.scaleY, 0.4f , 1 ).setInterpolator(Ease.QUART_OUT).build().start();
                                // The tag tells the accept button which file in currentPath to
                                // copy.
                                acceptFileButton.setTag(fileEntry.getName());
                            }
                            else
                            {
                                // Reached when the stream yields no descriptor.
                                UiUtils.showToast(FileManager.this , "can not play" , Toast.LENGTH_SHORT);
                            }
                        }
                        catch (Exception e)
                        {
                            // A failure to open or prepare the file is only printed; nothing is
                            // shown to the user. No player is left behind for the next preview.
                            e.printStackTrace();
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                        }
                    }
                }
            }
        });

        // Close releases the player and nulls the field, which also ends the progress thread's
        // loop, then resets the bar and hides the panel.
        closePlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Feedback.getInstance(FileManager.this.getBaseContext()).playClick();

                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                playerProgress.setProgress(0);
                playerLayout.setVisibility(View.GONE);
                closePlayerButton.setVisibility(View.GONE);
                acceptFileButton.setVisibility(View.GONE);
            }
        });

        acceptFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Feedback.getInstance(FileManager.this.getBaseContext()).playClick();
                // The tag is null until a preview has started, so accepting before any preview
                // only shows the error toast.
                if (acceptFileButton.getTag() != null && acceptFileButton.getTag() instanceof String)
                {
                    // setResult carries no Intent, so the fixed cache file name is the only way
                    // the picked audio reaches the caller.
                    UiUtils.copyFile(currentPath + "/"+ acceptFileButton.getTag() , getCacheDir() + "/audio.mp3");
                    setResult(RESULT_OK);
                    finish();
                }
                else
                {
                    UiUtils.showToast(FileManager.this , "load data error" , Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * applyStyles runs first; loadDirectory relies on the adapter created in findViews.
     */
    private void initContent()
    {
        applyStyles();
        loadDirectory(currentPath);


    }

    @Override
    public void onBackPressed()
    {
        Feedback.getInstance(getBaseContext()).playBack();
        // Example: "/storage/emulated/0/Music" splits into "", "storage", "emulated", "0",
        // "Music". The loop skips index 0 (the piece before the leading slash) and the last piece,
        // giving "/storage/emulated/0". Going up from "/storage" yields "", whose listing is null,
        // so loadDirectory finishes the screen.
        String[] paths = currentPath.split("/");
        if (paths.length > 0)
        {
            currentPath ="";
            for (int i=1;i<paths.length - 1;i++)
            {
                currentPath = currentPath + "/" + paths[i];
            }
            loadDirectory(currentPath);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        // Playback is stopped when the screen leaves the foreground; the player is only released
        // in onDestroy.
        super.onStop();

        if (mediaPlayer != null)
            mediaPlayer.stop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the last preview's player, which also ends its progress thread.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The parameter shadows the field, so this method lists the given path and never changes
     * currentPath itself.
     */
    private void loadDirectory(String currentPath)
    {
        List<FileEntry> items = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory; that case closes the
        // screen instead of showing an empty grid.
        File dir[] = new File(currentPath).listFiles();
        if (dir != null)
        {
            for (File file : dir)
            {
                // Names starting with a dot are hidden from the listing.
                if (file != null && !file.getName().startsWith("."))
                    items.add(new FileEntry(file.getName() , file.isDirectory() , file.length()));
            }

            // The adapter is set again after every load, which rebinds the grid to the new list.
            adapter.setItems(items);
            fileGrid.setAdapter(adapter);
        }
        else
        {
            finish();
        }

    }

    private void applyStyles()
    {
        acceptButton.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        playerNowText.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
        playerEndText.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
        fileNameText.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmUltraLightFont());
        closePlayerButton.getBackground().setColorFilter(getResources().getColor(R.color.FileManagerClosePlayer), PorterDuff.Mode.SRC_ATOP);
        acceptFileButton.getBackground().setColorFilter(getResources().getColor(R.color.FileManagerAcceptFile), PorterDuff.Mode.SRC_ATOP);
        setStatusBarColor(getResources().getColor(R.color.FileManager));
    }

    private void findViews()
    {
        // The default result is set before anything else, so every exit except accept reports
        // cancellation.
        setResult(RESULT_CANCELED);
        acceptButton = (Button) findViewById(R.id.btnAccept);
        fileGrid = (GridView) findViewById(R.id.gvMain);
        playerLayout = (RelativeLayout) findViewById(R.id.rlPlayer);
        playerNowText = (TextView) findViewById(R.id.tvPlayerNow);
        playerEndText = (TextView) findViewById(R.id.tvPlayerEnd);
        fileNameText = (TextView) findViewById(R.id.tvFileName);
        closePlayerButton = (ImageButton) findViewById(R.id.ibClosePlayer);
        acceptFileButton = (ImageButton) findViewById(R.id.ibAcceptFile);
        playerProgress = (ProgressBar) findViewById(R.id.pbFile);
        // The start directory is the external storage root.
        currentPath = Environment.getExternalStorageDirectory().getPath();
        adapter = new FileAdapter();
    }

    /**
     * One instance is reused for every directory; setItems replaces its list, and getView binds
     * each cell and tags it with its entry.
     */
    private class FileAdapter extends BaseAdapter
    {
        List<FileEntry> items;

        public void setItems(List<FileEntry> items)
        {
            // Collections.sort is stable, so the second pass (folders first) keeps the
            // case-insensitive name order of the first pass within each group. Example: "b.mp3",
            // "Album", "a.txt" ends as "Album", "a.txt", "b.mp3".
            Collections.sort(items, new Comparator<FileEntry>() {
                @Override
                public int compare(FileEntry lhs, FileEntry rhs)
                {
                    return sortByName(lhs, rhs);
                }

                public int sortByName(FileEntry lhs, FileEntry rhs)
                {
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });
            Collections.sort(items, new Comparator<FileEntry>() {
                @Override
                @SuppressLint("NewApi")
                public int compare(FileEntry lhs, FileEntry rhs)
                {
                    return sortByDirectory(lhs, rhs);
                }

                @SuppressLint("NewApi")
                public int sortByDirectory(FileEntry lhs, FileEntry rhs)
                {
                    // Boolean.compare(rhs, lhs) puts true before false: a folder on the left and a
                    // file on the right gives compare(false, true) = -1, so the folder comes
                    // first.
                    return Boolean.compare(rhs.isDirectory() , lhs.isDirectory());
                }
            });
            this.items = items;
        }

        @Override
        public int getCount()
        {
            // setItems must run before the grid asks for the count; loadDirectory calls it before
            // setAdapter.
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Every id is 0; clicks rely on the view tag instead.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            TextView title;
            ImageView icon;
            ImageView isReadable;

            // Cells are recycled: the typeface and a first tint are set only when inflating, while
            // text, icon, tint, badge visibility and tag are set on every call, so a reused cell
            // keeps no stale state.
            if (view == null)
            {

                LayoutInflater inflater = LayoutInflater.from(FileManager.this.getBaseContext());

                view = inflater.inflate(R.layout.design_file_manager_item,null);

                title = (TextView) view.findViewById(R.id.tvTitle);
                icon = (ImageView) view.findViewById(R.id.ivIcon);
                isReadable = (ImageView) view.findViewById(R.id.ivCanPlay);
                title.setTypeface(FontProvider.getInstance(FileManager.this.getBaseContext()).getIsmFont());
                icon.setColorFilter(FileManager.this.getResources().getColor(R.color.FileManager), PorterDuff.Mode.SRC_ATOP);

            }
            else
            {
                title = (TextView) view.findViewById(R.id.tvTitle);
                icon = (ImageView) view.findViewById(R.id.ivIcon);
                isReadable = (ImageView) view.findViewById(R.id.ivCanPlay);
            }
            title.setText(items.get(position).getName());

            // Three looks: folders get the folder icon and tint, playable files the "can use" tint
            // and badge, and other files the plain file tint with no badge.
            if (items.get(position).isDirectory())
            {
                icon.setColorFilter(FileManager.this.getResources().getColor(R.color.FileManagerDirectory), PorterDuff.Mode.SRC_ATOP);
                icon.setImageResource(R.drawable.ic_folder);
                isReadable.setVisibility(View.GONE);
            }
            else
            {
                icon.setImageResource(R.drawable.ic_file);

                if (items.get(position).isPlayable())
                {
                    icon.setColorFilter(FileManager.this.getResources().getColor(R.color.FileManagerCanUse), PorterDuff.Mode.SRC_ATOP);
                    isReadable.setVisibility(View.VISIBLE);
                }
                else
                {
                    icon.setColorFilter(FileManager.this.getResources().getColor(R.color.FileManagerFile), PorterDuff.Mode.SRC_ATOP);
                    isReadable.setVisibility(View.GONE);
                }
            }
            // The click listener reads this tag to find the clicked entry.
            view.setTag(items.get(position));
            return view;
        }
    }

    /**
     * Snapshot of one listing entry; playability is decided once, from the name and size at load
     * time.
     */
    private class FileEntry
    {
        private String name;
        private boolean directory;
        private boolean playable;

        public FileEntry(String name, boolean directory , long size)
        {
            this.name = name;
            this.directory = directory;
            // Playable means the name ends in ".mp3" in any case and the size is at most 500,000
            // bytes. Example: "Song.MP3" at 400,000 bytes is playable, while the same file at
            // 600,000 bytes is not.
            playable = name.toLowerCase().endsWith(".mp3") && size <= 500000;
        }

        public String getName() {
            return name;
        }

        public boolean isDirectory() {
            return directory;
        }

        public boolean isPlayable()
        {
            return playable;
        }
    }
}
