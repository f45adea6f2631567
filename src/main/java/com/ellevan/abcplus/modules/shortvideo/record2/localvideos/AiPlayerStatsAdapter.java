/*
 * Mirrors a list of per-player basketball stats into table rows, one row per player. setStats
 * copies the caller's list as given, with no filtering or sorting, and refreshes the whole table.
 * onBindViewHolder writes the player name and each stat as text into thirteen columns. formatShots
 * turns the made and attempted counts for total, two-point and three-point shots into
 * "made/attempts" text, and the one-point column shows only the made count.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.report.BasketballPlayerStats;

import java.util.ArrayList;
import java.util.List;

public class AiPlayerStatsAdapter extends RecyclerView.Adapter<AiPlayerStatsAdapter.StatViewHolder> {

    public final ArrayList<BasketballPlayerStats> stats = new ArrayList<>();
    public final LayoutInflater inflater;

    public AiPlayerStatsAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the whole table, and a null list simply empties it. Rows keep the caller's order.
     */
    public void setStats(List<BasketballPlayerStats> newStats) {
        stats.clear();
        if (newStats != null) {
            // addAll copies the element references into the adapter's own list, so later changes
            // to the caller's list show only after another setStats call.
            stats.addAll(newStats);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public StatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_stat_table_row, parent, false);
        return new StatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StatViewHolder holder, int position) {
        BasketballPlayerStats stat = stats.get(position);
        holder.playerView.setText(stat.playerName);
        // Each int goes through String.valueOf because TextView.setText(int) would treat the
        // number as a string resource id.
        holder.scoreView.setText(String.valueOf(stat.score));
        holder.shotsView.setText(formatShots(stat.shotMade, stat.shotAttempts));
        holder.reboundsView.setText(String.valueOf(stat.rebounds));
        holder.assistsView.setText(String.valueOf(stat.assists));
        holder.stealsView.setText(String.valueOf(stat.steals));
        holder.blocksView.setText(String.valueOf(stat.blocks));
        holder.dribblesView.setText(String.valueOf(stat.dribbles));
        holder.pt2View.setText(formatShots(stat.pt2Made, stat.pt2Attempts));
        holder.pt3View.setText(formatShots(stat.pt3Made, stat.pt3Attempts));
        // Only made one-point shots are shown; their attempts are not formatted here.
        holder.pt1View.setText(String.valueOf(stat.pt1Made));
        holder.turnoversView.setText(String.valueOf(stat.turnovers));
        holder.foulsView.setText(String.valueOf(stat.fouls));
    }

    /**
     * When attempts is zero or negative, the made count is used as the denominator: 4 made of 9
     * gives "4/9", 3 made with 0 attempts gives "3/3", and 0 and 0 gives "0/0".
     */
    private String formatShots(int made, int attempts) {
        return made + "/" + (attempts > 0 ? attempts : made);
    }

    @Override
    public int getItemCount() {
        return stats.size();
    }

    /**
     * Looks up the thirteen column views once per inflated row, so binding only sets text and
     * never calls findViewById.
     */
    public static class StatViewHolder extends RecyclerView.ViewHolder {
        public final TextView playerView;
        public final TextView scoreView;
        public final TextView shotsView;
        public final TextView reboundsView;
        public final TextView assistsView;
        public final TextView stealsView;
        public final TextView blocksView;
        public final TextView dribblesView;
        public final TextView pt2View;
        public final TextView pt3View;
        public final TextView pt1View;
        public final TextView turnoversView;
        public final TextView foulsView;

        public StatViewHolder(@NonNull View itemView) {
            super(itemView);
            playerView = itemView.findViewById(R.id.tv_t_player);
            scoreView = itemView.findViewById(R.id.tv_t_score);
            shotsView = itemView.findViewById(R.id.tv_t_shots);
            reboundsView = itemView.findViewById(R.id.tv_t_rebounds);
            assistsView = itemView.findViewById(R.id.tv_t_assists);
            stealsView = itemView.findViewById(R.id.tv_t_steals);
            blocksView = itemView.findViewById(R.id.tv_t_blocks);
            dribblesView = itemView.findViewById(R.id.tv_t_dribbles);
            pt2View = itemView.findViewById(R.id.tv_t_pt2);
            pt3View = itemView.findViewById(R.id.tv_t_pt3);
            pt1View = itemView.findViewById(R.id.tv_t_pt1);
            turnoversView = itemView.findViewById(R.id.tv_t_turnovers);
            foulsView = itemView.findViewById(R.id.tv_t_fouls);
        }
    }
}
