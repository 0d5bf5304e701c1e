package com.bm.brarozo.bean;

import com.bm.brarozo.entity.Comment;

/**
 * 验皮师评论列表（Gson）
 */
public class YanPiCommentBean extends RowsBean<Comment> {
}
