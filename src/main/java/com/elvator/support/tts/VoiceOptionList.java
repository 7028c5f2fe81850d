/*
 * A list page showing one tappable item per VoiceOption, in the array's order, titled with the
 * given prompt; tapping an item hands the chosen option to the callback and then returns to the
 * previous page.
 */
package com.elvator.support.tts;

import com.elvator.common.CommonListItem;
import com.elvator.support.ui.ActionItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPageHandler;

import java.util.List;

public class VoiceOptionList extends ListPageHandler {

    private final VoiceOption[] options;
    private final String prompt;

    public VoiceOptionList(CommonListActivity activity, VoiceOption[] options, String prompt, Callback callback) {
        super(activity, callback);
        this.options = options;
        this.prompt = prompt;
    }

    @Override
    public void loadItems(List<CommonListItem> items) {
        for (final VoiceOption option : options) {
            // Each item shows the option's label but speaks its tag, e.g. VoiceEffect.ECHO shows
            // 回声 and speaks "[e2]回声".
            items.add(new ActionItem(option.getLabel(), new ActionItem.OnActionListener() {
                @Override
                public void onAction(ActionItem action) {
                    // callback is the one handed to the constructor; without it a tap neither
                    // reports nor closes the page.
                    if (callback != null) {
                        callback.onResult(option);
                        // goBack follows onResult, so the page closes even when the callback
                        // rejects the choice.
                        activity.goBack();
                    }
                }
            }) {
                @Override
                protected String getSpeakString() {
                    return option.getTag();
                }
            });
        }
    }

    @Override
    public String getTitle() {
        return prompt;
    }

}
