package unnamed;

import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.alrerex.app.MainActivity;
import com.alrerex.app.RadialMenuView;

/**
 * Opens the radial menu centred on the navigation orb, and the full player for the Quran page.
 */
public class RadialMenuOpener implements MenuListener, OrbListener {
    public final MainActivity activity;

    public RadialMenuOpener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /** Expands the player (the radio's now-playing bar, a sura started from elsewhere). */
    public void expandPlayer() {
        PlayerScreen player = this.activity.playerScreen;
        player.expanded = true;
        player.animatePanels(true);
        this.activity.updateBackCallback();
    }

    public void showRadialMenu() {
        MainActivity mainActivity = this.activity;
        int[] orbLocation = new int[2];
        int[] rootLocation = new int[2];
        mainActivity.navOrb.getLocationOnScreen(orbLocation);
        mainActivity.binding.root.getLocationOnScreen(rootLocation);
        RadialMenuView radialMenuView = mainActivity.radialMenu;
        // Subtracting the root's screen position gives the orb's offset inside the root layout;
        // half the orb's size is added to reach its centre.
        float startX = (float) (orbLocation[0] - rootLocation[0]);
        float centerX = startX + (((float) mainActivity.navOrb.getWidth()) / 2.0f);
        float startY = (float) (orbLocation[1] - rootLocation[1]);
        float centerY = startY + (((float) mainActivity.navOrb.getHeight()) / 2.0f);
        // The orb radius is 0.315 of the orb's smaller side, for example 52.9 px for a 168 px orb.
        float orbRadius = ((float) Math.min(mainActivity.navOrb.getWidth(), mainActivity.navOrb.getHeight())) * 0.315f;
        int state = radialMenuView.state;
        // Only states 0 and 2 open the menu. State 1 is set below before the animation, so a
        // second call while it is 1 does nothing.
        if (state == 0 || state == 2) {
            radialMenuView.centerX = centerX;
            radialMenuView.centerY = centerY;
            radialMenuView.orbRadius = orbRadius;
            Paint highlightPaint = radialMenuView.highlightPaint;
            Paint segmentPaint = radialMenuView.segmentPaint;
            Paint strokePaint = radialMenuView.strokePaint;
            float density = radialMenuView.density;
            float width = (float) radialMenuView.getWidth();
            // Before the menu view has been laid out its width can be 0, so the parent's width is
            // used for the horizontal room check.
            if (width <= 0.0f && (radialMenuView.getParent() instanceof View)) {
                width = (float) ((View) radialMenuView.getParent()).getWidth();
            }
            // The outer radius is the smallest of 158 dp, the horizontal room beside the centre
            // less 8 dp, and the room above it less 84 dp, but never under 96 dp. At density 3,
            // with centre (540, 2000) and width 1080, that is min(474, 516, 1748) = 474 px.
            radialMenuView.outerRadius = Math.max(96.0f * density, Math.min(Math.min(158.0f * density, Math.min(radialMenuView.centerX, width - radialMenuView.centerX) - (8.0f * density)), radialMenuView.centerY - (84.0f * density)));
            // The band is at least 62 dp thick and starts no more than 16 dp outside the orb; with
            // the numbers above, min(52.9 + 48, 474 − 186) = 100.9 px.
            radialMenuView.innerRadius = Math.min(radialMenuView.orbRadius + (16.0f * density), radialMenuView.outerRadius - (62.0f * density));
            // Each of the four segments is an arc band: outer edge forward, inner edge backward.
            for (int i = 0; i < 4; i++) {
                Path path = radialMenuView.segments[i].path;
                path.rewind();
                int backStep = 14;
                // The segments cover 0° to 180° in 45° slices, each trimmed by 2.4° per side to
                // leave gaps. Because y subtracts the sine, the fan opens above the centre.
                float startAngle = (((float) i) * 45.0f) + 2.4f;
                float endAngle = (((float) (i + 1)) * 45.0f) - 2.4f;
                // Fifteen points per edge (steps 0 to 14) approximate each arc with straight
                // lines, traced outward edge first and then the inner edge in reverse so the path
                // closes into a band.
                for (int step = 0; step <= 14; step++) {
                    double radians = Math.toRadians((double) (startAngle + (((endAngle - startAngle) * ((float) step)) / 14.0f)));
                    float x = radialMenuView.centerX + (((float) Math.cos(radians)) * radialMenuView.outerRadius);
                    float y = radialMenuView.centerY - (((float) Math.sin(radians)) * radialMenuView.outerRadius);
                    if (step == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                while (backStep >= 0) {
                    double radians2 = Math.toRadians((double) (startAngle + (((endAngle - startAngle) * ((float) backStep)) / 14.0f)));
                    path.lineTo(radialMenuView.centerX + (((float) Math.cos(radians2)) * radialMenuView.innerRadius), radialMenuView.centerY - (((float) Math.sin(radians2)) * radialMenuView.innerRadius));
                    backStep--;
                }
                path.close();
            }
            // The colour stops start at the inner-to-outer radius ratio, floored at 0.05, so the
            // gradient begins where the band does.
            radialMenuView.backgroundShader = new RadialGradient(radialMenuView.centerX, radialMenuView.centerY, radialMenuView.outerRadius, new int[]{-14735565, -15591391, -16118510}, new float[]{Math.max(0.05f, radialMenuView.innerRadius / radialMenuView.outerRadius), 0.62f, 1.0f}, Shader.TileMode.CLAMP);
            radialMenuView.glowShader = new RadialGradient(radialMenuView.centerX, radialMenuView.centerY, radialMenuView.outerRadius * 1.5f, new int[]{-1, 16777215}, (float[]) null, Shader.TileMode.CLAMP);
            float cornerRadius = 12.0f * density;
            // A 12 dp corner path effect rounds the sharp joins of the polygon paths for fill,
            // highlight and stroke alike.
            for (Paint menuPaint : new Paint[]{segmentPaint, highlightPaint, strokePaint}) {
                menuPaint.setPathEffect(new CornerPathEffect(cornerRadius));
            }
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            segmentPaint.setStyle(Paint.Style.FILL);
            highlightPaint.setStyle(Paint.Style.FILL);
            // Selection, hover and press progress are cleared so a reopened menu starts with
            // nothing highlighted.
            radialMenuView.selectedIndex = -1;
            radialMenuView.hoveredIndex = -1;
            radialMenuView.highlightProgress = 0.0f;
            for (MenuSegment segment : radialMenuView.segments) {
                segment.hoverProgress = 0.0f;
                segment.pressProgress = 0.0f;
            }
            radialMenuView.state = 1;
            radialMenuView.setVisibility(View.VISIBLE);
            radialMenuView.selectTab(radialMenuView.selectedTab, true);
            radialMenuView.animateTo(1.0f, 560L, new DecelerateInterpolator(1.1f), null);
            MenuListener menuListener = radialMenuView.menuListener;
            if (menuListener != null) {
                // The listener is cast to this class to reach the activity, so a listener of any
                // other type throws ClassCastException here.
                MainActivity owner = ((RadialMenuOpener) menuListener).activity;
                owner.navOrb.setHidden(true);
                owner.updateBackCallback();
            }
        }
    }
}
