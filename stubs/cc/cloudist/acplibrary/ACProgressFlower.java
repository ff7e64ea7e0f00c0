package cc.cloudist.acplibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

/** Stand-in for ACProgress's flower dialog: a plain dialog that shows its text in its colours. */
public class ACProgressFlower extends Dialog {

    private final Builder builder;

    private ACProgressFlower(Builder builder) {
        super(builder.context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only the text is shown here; the library's dialog also draws the spinning flower.
        TextView text = new TextView(getContext());
        text.setText(builder.text);
        text.setTextColor(builder.themeColor);
        text.setPadding(48, 48, 48, 48);
        getWindow().setBackgroundDrawable(new ColorDrawable(builder.fadeColor));
        setContentView(text);
    }

    public static class Builder {
        private final Context context;
        private int themeColor;
        private int fadeColor;
        private String text;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The direction argument is ignored here, unlike ACProgress, where it sets the flower's
         * spin direction.
         */
        public Builder direction(int direction) {
            return this;
        }

        public Builder themeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder fadeColor(int fadeColor) {
            this.fadeColor = fadeColor;
            return this;
        }

        public ACProgressFlower build() {
            return new ACProgressFlower(this);
        }
    }
}
