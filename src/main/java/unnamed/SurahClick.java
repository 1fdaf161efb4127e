/*
 * Click listener that plays one sura: each tap passes the stored suraId to the panel's
 * quranPlayer, whichever view was clicked.
 */
package unnamed;

import android.view.View;

/**
 * A related-surah chip under a hadith: plays that surah in the Quran player.
 */
public final class SurahClick implements View.OnClickListener {
    public final HadithPanel panel;
    public final int suraId;
    public final int kind;

    public SurahClick(HadithPanel panel, int suraId, int kind) {
        this.panel = panel;
        this.suraId = suraId;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        this.panel.quranPlayer.playSuraById(this.suraId);
    }
}
