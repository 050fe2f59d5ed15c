package app.ui4;

import android.content.Intent;
import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.views.ContentSlideView;

public final class MainMenuClickListener implements View.OnClickListener {
    public final int op;
    public final FlexMainActivity activity;

    public MainMenuClickListener(FlexMainActivity activity, int op) {
        this.op = op;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int op = this.op;
        FlexMainActivity activity = this.activity;
        switch (op) {
            case 0: {
                int openRequestCode = FlexMainActivity.INITIAL_STATE;

                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("application/*");
                // Multiple selection is disabled because ContentPickResultHandler reads only the
                // single URI from getData.
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
                activity.fragmentController.launch(Intent.createChooser(intent, activity.getString(
                        R.string.menu_open_external
                )), new ContentPickResultHandler(activity));
                return;
            }
            default: {
                ContentSlideView slideView = activity.slideView;
                // The toggle trusts the view's opened flag, so whichever of close or open runs
                // depends on that flag being current.
                if (slideView.opened) {
                    slideView.close();
                } else {
                    slideView.open();
                }
                return;
            }
        }
    }
}
