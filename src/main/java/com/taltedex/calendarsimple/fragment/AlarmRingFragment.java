/*
 * Lists audio files found under the system audio folder, lets the user pick one as the alarm ring,
 * previews it and stores the choice. onCreateView inflates once and calls setupListView, which
 * builds the sorted list through refreshRingList and scanRingtones and wires row clicks. A click
 * writes the name and path to AlarmPreferences, plays a preview and sends a broadcast.
 * selectedIndex is shared by the click handler, the two name-matching methods and RingAdapter,
 * which shows the icon only on that row, and entry 0 is a blank default that plays the platform's
 * default alarm sound. One MediaPlayer at a time is replaced per preview, stopped when the menu is
 * hidden and released in onDestroy.
 */
package com.taltedex.calendarsimple.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.prefs.AlarmPreferences;
import com.taltedex.calendarsimple.weather.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlarmRingFragment extends Fragment {

    /**
     * Kept across onCreateView calls so the same list, adapter and selection survive view
     * recreation.
     */
    View rootView;
    private ListView listView;
    private List<RingInfo> ringList = new ArrayList<RingInfo>();
    private RingAdapter adapter;
    /**
     * Row whose icon is shown; -1 means no row matches the stored ring name.
     */
    private int selectedIndex;
    private MediaPlayer mediaPlayer;
    private AlarmPreferences preferences;
    /**
     * Comma-terminated names already added by scanRingtones; it lives on the fragment, so a name
     * is kept once across every folder of the scan, and it is not reset between scans.
     */
    String addedNames = "";

    private void setupListView() {

        refreshRingList();
        adapter = new RingAdapter(getContext());

        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The choice is saved, then previewed, then redrawn, so the icon moves even when
                // playback fails, because playPreview only logs its errors.
                selectedIndex = position;

                String ringPath = ringList.get(selectedIndex).path;
                String ringName = ringList.get(selectedIndex).name;
                preferences.setAlertRingName(ringName);
                preferences.setAlertRingPath(ringPath);

                playPreview(ringPath);
                adapter.notifyDataSetChanged();

                // Sent after both preferences are written, so a receiver reading AlarmPreferences
                // sees the new name and path.
                Intent intent = new Intent("com.taltedex.calendarsimple.system.ring.setting");
                getContext().sendBroadcast(intent);
            }
        });
    }

    static public class RingInfo {
        public String name = "";
        public String path = "";
    }

    /**
     * Rebuilds ringList from the scan, sorts it by name ignoring case, puts the blank default
     * first and picks selectedIndex from the stored name. With a stored name of "", the literal
     * check gives -1, then the loop matches entry 0 whose name is "", so row 0 ends selected.
     */
    private void refreshRingList() {
        if (ringList == null) {
            ringList = new ArrayList<RingInfo>();
        }
        ringList.clear();
        // The scan returns a new list, which replaces the one just cleared.
        ringList = scanRingtones("/system/media/audio");
        Collections.sort(ringList, new Comparator<RingInfo>() {
            @Override
            public int compare(RingInfo lhs, RingInfo rhs) {
                return lhs.name.compareToIgnoreCase(rhs.name);
            }
        });
        RingInfo defaultRing = new RingInfo();
        defaultRing.name = "";
        defaultRing.path = "";
        // Inserted after sorting so the blank entry stays at index 0, which RingAdapter uses for
        // the default label and playPreview for the default alarm URI.
        ringList.add(0, defaultRing);
        // Also sets the preferences field that the click handler writes through.
        preferences = new AlarmPreferences(getContext());
        String ringName = preferences.getAlertRingName();
        // Only the fixed literal name starts at row 0; any other name starts at -1 until the loop
        // below finds a row with exactly that name.
        if (StringUtils.isEmpty(ringName) || !ringName.equals("默认铃声")) {
            selectedIndex = -1;
        } else {
            selectedIndex = 0;
        }
        // The first exact, case-sensitive match wins.
        for (int i = 0, size = ringList.size(); i < size; i++) {
            if (ringName.equals(ringList.get(i).name)) {
                selectedIndex = i;
                break;
            }
        }
    }

    /**
     * The player is released and cleared only if stop() throws IllegalStateException. Otherwise it
     * is kept for playPreview or onDestroy() to release.
     */
    private void stopPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                try {
                    mediaPlayer.release();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                mediaPlayer = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases whatever player stopPlayer or a failed preview left allocated.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // A playing preview is stopped once the fragment reports its menu hidden.
        if (!visible) {
            stopPlayer();
        }
    }

    private void playPreview(String ringPath) {

        // Any earlier player is stopped and released before a new one is made, so at most one
        // preview is playing.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        mediaPlayer = new MediaPlayer();
        try {
            // The blank path of entry 0 maps to the platform's default alarm ringtone URI.
            if (ringPath.equals("")) {
                mediaPlayer.setDataSource(getActivity(),
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            } else {
                mediaPlayer.setDataSource(ringPath);
            }
            // Must be set before prepare(), which loads synchronously on this thread; on any
            // exception the trace is printed and the new player stays unstarted until the next
            // preview or onDestroy releases it.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Re-reads the stored name through the given Context and repeats the matching of
     * refreshRingList, redrawing only if the adapter exists; before the view is built ringList is
     * still empty, so the index stays at -1 or 0.
     */
    public void refreshSelection(Context context) {

        preferences = new AlarmPreferences(context);

        String ringName = preferences.getAlertRingName();
        if (StringUtils.isEmpty(ringName) || !ringName.equals("默认铃声")) {
            selectedIndex = -1;
        } else {
            selectedIndex = 0;
        }
        for (int i = 0, size = ringList.size(); i < size; i++) {
            if (ringName.equals(ringList.get(i).name)) {
                selectedIndex = i;
                break;
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        // A view from an earlier call is detached from its old parent and returned, so
        // setupListView and the folder scan run only on the first inflate.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.setup_alarm_rings_view, viewGroup, false);
        setupListView();
        return rootView;
    }

    static class RingItemHolder {
        TextView titleView;
        ImageView iconView;
    }

    /**
     * Reads ringList and selectedIndex of the enclosing fragment directly, so notifyDataSetChanged
     * is all that is needed after either changes.
     */
    class RingAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public RingAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return ringList.size();
        }

        public Object getItem(int i) {
            return ringList.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(int position, View convertView, ViewGroup viewGroup) {
            RingItemHolder viewHolder;
            // Holder pattern: child views are looked up once per inflated row and reused through
            // the tag.
            if (convertView == null) {
                viewHolder = new RingItemHolder();
                convertView = inflater.inflate(R.layout.ring_list_item_text, null);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.text);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (RingItemHolder) convertView.getTag();
            }
            viewHolder.iconView.setBackgroundResource(R.drawable.music_icon);

            // Row 0 has an empty name, so its label comes from a string resource instead.
            if (position == 0) {
                viewHolder.titleView.setText(getString(R.string.alarm_default_ring));
            } else {
                viewHolder.titleView.setText(ringList.get(position).name);
            }

            if (position == selectedIndex) {
                viewHolder.iconView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so every row lays out the
                // same way.
                viewHolder.iconView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }


    // Recursively collects audio files, skipping camera/ui folders and duplicate names
    private List<RingInfo> scanRingtones(String path) {
        List<RingInfo> rings = new ArrayList<RingInfo>();
        // A substring test on the whole path, so any folder whose path contains those letters
        // anywhere is skipped along with everything under it.
        if (path.indexOf("camera") >= 0 || path.indexOf("ui") >= 0) {
            return rings;
        }
        File file = new File(path);
        File[] files = file.listFiles();
        // A folder that cannot be listed or holds nothing yields an empty list.
        if (files == null || files.length == 0) {
            return rings;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                rings.addAll(scanRingtones(f.getAbsolutePath()));
            } else if (f.isFile()) {
                RingInfo ringInfo = new RingInfo();
                // Only a dot after the first character counts as an extension: "alarm.ogg" becomes
                // "alarm", while ".hidden" keeps its full name.
                if (f.getName().lastIndexOf(".") > 0) {
                    ringInfo.name = f.getName().substring(0, f.getName().lastIndexOf("."));
                } else {
                    ringInfo.name = f.getName();
                }
                ringInfo.path = f.getAbsolutePath();
                // Commas on both sides match whole names only: with addedNames "Beep,Chime," the
                // test looks for ",Beep," in ",Beep,Chime,", so a second "Beep" is skipped but
                // "Bee" is not; the first file found with a name is the one kept.
                if (!StringUtils.isEmpty(addedNames) && ("," + addedNames).contains("," + ringInfo.name + ",")) {
                    continue;
                }
                addedNames += ringInfo.name + ",";
                rings.add(ringInfo);
            }
        }
        return rings;
    }
}
