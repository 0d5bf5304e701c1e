package com.bm.brarozo.bean;

import com.bm.brarozo.entity.YanPiRecord;

/**
 * 验皮记录列表（Gson）
 */
public class YanPiRecordBean extends RowsBean<YanPiRecord> {
}
