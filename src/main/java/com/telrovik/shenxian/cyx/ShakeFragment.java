package com.telrovik.shenxian.cyx;

import android.support.v4.app.Fragment;

/**
 * 摇一摇页 (MainActivity 只创建, 不添加)
 */
public class ShakeFragment extends Fragment {
}
