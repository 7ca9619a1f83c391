// Stand-in for BungeeCord's Title implementation (net.md_5.bungee.api.Title), written for NoProxy: records
// what was set and hands itself to the player when sent.
package me.noproxy.stubs.bungee;

import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class StandInTitle implements Title {
    private String title = "";
    private String subTitle = "";
    private int fadeIn = -1;
    private int stay = -1;
    private int fadeOut = -1;

    public String getTitle() { return title; }
    public String getSubTitle() { return subTitle; }
    public int getFadeIn() { return fadeIn; }
    public int getStay() { return stay; }
    public int getFadeOut() { return fadeOut; }

    @Override public Title title(BaseComponent text) { return title(new BaseComponent[] { text }); }
    @Override public Title title(BaseComponent... text) { title = StandInProxy.plain(text); return this; }
    @Override public Title subTitle(BaseComponent text) { return subTitle(new BaseComponent[] { text }); }
    @Override public Title subTitle(BaseComponent... text) { subTitle = StandInProxy.plain(text); return this; }
    @Override public Title fadeIn(int ticks) { fadeIn = ticks; return this; }
    @Override public Title stay(int ticks) { stay = ticks; return this; }
    @Override public Title fadeOut(int ticks) { fadeOut = ticks; return this; }
    /**
     * In this stub clear() only blanks the stored title text and keeps the subtitle, while
     * BungeeCord's clear() marks the title to be cleared from the player's screen when sent.
     */
    @Override public Title clear() { title = ""; return this; }
    @Override public Title reset() { title = ""; subTitle = ""; fadeIn = stay = fadeOut = -1; return this; }

    @Override
    public Title send(ProxiedPlayer player) {
        player.sendTitle(this);
        return this;
    }

    @Override
    public String toString() {
        return subTitle.isEmpty() ? title : title + " | " + subTitle;
    }
}
