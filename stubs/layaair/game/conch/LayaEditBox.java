// Stand-in for the LayaAir runtime (not served): the runtime's text input, a plain EditText.
package layaair.game.conch;

import android.content.Context;
import android.widget.EditText;

public class LayaEditBox {
    public EditText m_pEditBox;

    public LayaEditBox(Context context) {
        m_pEditBox = new EditText(context);
    }
}
