package com.bm.brarozo.bean;

import com.bm.brarozo.entity.YanPiShi;

/**
 * 验皮师列表（Gson）
 */
public class YanPiShiBean extends RowsBean<YanPiShi> {
}
