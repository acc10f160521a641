package cn.zenbebex.android.activity.myinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.zenbebex.android.R;
import cn.zenbebex.android.fragment.EvaluateServiceFragment;

/**
 * 评价服务: three EvaluateServiceFragment tabs (全部, 未评价, 已评价); the fragment maps its index to
 * the rated state it asks for. The fragments' own activity results come back through
 * FragmentActivity.onActivityResult.
 */
public class EvaluateServiceFragmentActivity extends TabsFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpTabs(R.layout.activity_evaluate_service_tabs, "评价服务", "evaluate_service_", 3);
    }

    @Override
    protected Fragment newTabFragment(int index) {
        return EvaluateServiceFragment.newInstance(index);
    }
}
