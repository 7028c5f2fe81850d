/*
 * An activity whose first page is the voice settings list, pushed once the base activity has been
 * created.
 */
package com.elvator.support.tts;

import android.os.Bundle;

import com.elvator.support.ui.CommonListActivity;

public class InVoiceSettingActivity extends CommonListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pushPage(new VoiceSettingList(this));
    }

}
