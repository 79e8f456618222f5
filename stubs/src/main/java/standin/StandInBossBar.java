// Stand-in of a server boss bar: prints "[bossbar <player>] title" when shown to a player or retitled. Written for MrSellChests' host.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public class StandInBossBar implements BossBar {
    private String title;
    private final BarColor color;
    private final BarStyle style;
    private final Set<BarFlag> flags;
    private double progress = 1.0;
    private boolean visible = true;
    private final List<Player> players = new ArrayList<>();

    public StandInBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        this.title = title;
        this.color = color;
        this.style = style;
        // Set.of throws IllegalArgumentException if a flag is given twice, which Bukkit's boss bar
        // accepts.
        this.flags = Set.of(flags);
    }

    private void show(Player player, String what) {
        StandInServer.out("[bossbar " + player.getName() + "] " + what);
    }

    @Override
    public String getTitle() { return title; }

    @Override
    public void setTitle(String title) {
        boolean changed = !WorldActions.plain(title).equals(WorldActions.plain(this.title));
        this.title = title;
        if (changed && visible) players.forEach(p -> show(p, WorldActions.plain(title)));
    }

    @Override
    public double getProgress() { return progress; }

    @Override
    public void setProgress(double progress) {
        if (progress < 0 || progress > 1) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        this.progress = progress;
    }

    @Override
    public boolean isVisible() { return visible; }

    @Override
    public void setVisible(boolean visible) {
        if (visible != this.visible) players.forEach(p -> show(p, visible ? WorldActions.plain(title) : "(hidden)"));
        this.visible = visible;
    }

    @Override
    public void addPlayer(Player player) {
        if (players.contains(player)) return;
        players.add(player);
        if (visible) show(player, WorldActions.plain(title));
    }

    @Override
    public void removePlayer(Player player) {
        if (players.remove(player) && visible) show(player, "(removed)");
    }

    @Override
    public List<Player> getPlayers() { return new ArrayList<>(players); }

    @Override
    public void removeAll() {
        new ArrayList<>(players).forEach(this::removePlayer);
    }

    @Override
    public String toString() {
        return "BossBar{" + WorldActions.plain(title) + ", " + color + ", " + style + ", flags=" + flags + ", progress=" + progress + "}";
    }
}
