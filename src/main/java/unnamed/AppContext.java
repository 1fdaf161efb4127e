package unnamed;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;

/** MainActivity's base: androidx.activity's ComponentActivity, with its back dispatcher. */
public class AppContext extends ComponentActivity {
    public final OnBackPressedDispatcher backDispatcher = getOnBackPressedDispatcher();
}
