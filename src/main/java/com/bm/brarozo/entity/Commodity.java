/*
 * Serializable holder for one listed item and its seller and display state. Every field is a
 * String, so prices, quantities, weights and scores arrive as text and must be parsed by whoever
 * uses them. Many setters trim surrounding whitespace and keep null as null. The others store the
 * value exactly as given, so the two kinds of field can hold the same input differently.
 */
package com.bm.brarozo.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure. Adding, removing
 * or retyping a field changes it, and reading an instance serialized before that change then fails
 * with InvalidClassException.
 */
public class Commodity implements Serializable{

	    private String putawayState;
	    
	    public String getPutawayState() {
			return putawayState;
		}
		public void setPutawayState(String putawayState) {
			this.putawayState = putawayState;
		}

		/**
		 * Kept as text. Any numeric use must parse it and handle null or non-numeric content
		 * itself.
		 */
		private String score;
	    
	    
	    public String getScore() {
			return score;
		}
		public void setScore(String score) {
			this.score = score;
		}

		private String content;
	  
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
	    /**
	     * The seller fields and saleFblx are stored untrimmed, unlike most of the sale fields
	     * below.
	     */
	    private String sellerId;
	  
		public String getSellerId() {
			return sellerId;
		}
		public void setSellerId(String sellerId) {
			this.sellerId = sellerId;
		}
	    private String sellerName;
/**
 * 发布类型
 */
	    private String saleFblx;


		public String getSellerName() {
			return sellerName;
		}
		public void setSellerName(String sellerName) {
			this.sellerName = sellerName;
		}
		public String getSaleFblx() {
			return saleFblx;
		}
		public void setSaleFblx(String saleFblx) {
			this.saleFblx = saleFblx;
		}
/*
 * 皮毛ID
 */
    private String saleId;
    /**
     * 皮毛类型
     */
    private String saleFenlei;
   /**
    * 皮毛货号
    */
    private String saleGdh;
    /**
     * 皮毛品种
     */
    private String salePz;
    /**
     * 是压的品种
     */
    private String salePz1;
    /**
     * 皮毛定制价格
     */
    private String saleDzjg;
    /**
     * 皮毛性别
     */
    private String saleXb;
    /**
     * 皮毛颜色
     */
    private String saleYs;
    /**
     * 处理方式
     */
    private String saleClfs ;
    /**
     * 质量等级
     */
    private String saleJb;
    /**
     * 产地
     */
    private String saleCc;
    /**
     * 缺陷点
     */
    private String saleQxd;
    /**
     * 来源
     */
    private String saleLy;
    /**
     * 描述
     */
    private String saleMf;
    
    /**
     * 压皮数量
     */
    private String saleYps;
    /**
     * 原皮重
     */
    private String saleSyz;
    /**
     * 单位
     */
    private String saleCsdw;
    /**
     * 单位价格
     */
    private String saleDwjg;
    /**
     * 数量
     */
    private String saleSl;
    /**
     * 图片/视频链接
     */
    private String url;
    /*
     * 发布时间
     */
    private String adddate;
    /**
     * 是否可以操作
     */
    private String saleVoide;
    /**
     * 操作内容
     */
    private String saleText;
    /**
     * 点击状态
     */
    private String saleStatus;
    /**
     * 商户名称
     */
    private String saleName;
    
    private String saleZd;
    /**
     * 库存量
     */
    private String saleCount;
    
    /**
     * The stock count is a String, so comparing counts needs parsing. As text, "9" sorts after
     * "10".
     */
    public String getSaleCount() {
		return saleCount;
	}

	public void setSaleCount(String saleCount) {
		this.saleCount = saleCount;
	}

	public String getSaleZd() {
		return saleZd;
	}

	public void setSaleZd(String saleZd) {
		this.saleZd = saleZd;
	}

	public String getSaleName() {
		return saleName;
	}

	public void setSaleName(String saleName) {
		this.saleName = saleName;
	}

	public String getSaleStatus() {
		return saleStatus;
	}

	public void setSaleStatus(String saleStatus) {
		this.saleStatus = saleStatus;
	}

	public String getSaleVoide() {
		return saleVoide;
	}

	public void setSaleVoide(String saleVoide) {
		this.saleVoide = saleVoide;
	}

	public String getSaleText() {
		return saleText;
	}

	public void setSaleText(String saleText) {
		this.saleText = saleText;
	}

	public String getAdddate() {
		return adddate;
	}

	/**
	 * Trims before storing and maps null to null, so the getter can still return null and callers
	 * must check for it.
	 */
	public void setAdddate(String adddate) {
		this.adddate = adddate == null ? null : adddate.trim();
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Stored untrimmed, unlike its neighbours, so any leading or trailing spaces in the link are
	 * kept.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public String getSaleSl() {
		return saleSl;
	}

	/**
	 * Example: setSaleSl("  12 ") stores "12", and setSaleSl(null) stores null. An all-space input
	 * becomes the empty string, not null.
	 */
	public void setSaleSl(String saleSl) {
		this.saleSl = saleSl == null ? null : saleSl.trim();
	}

	public String getSaleDwjg() {
		return saleDwjg;
	}

	public void setSaleDwjg(String saleDwjg) {
		this.saleDwjg = saleDwjg == null ? null : saleDwjg.trim();
	}

	public String getSaleCsdw() {
		return saleCsdw;
	}

	public void setSaleCsdw(String saleCsdw) {
		this.saleCsdw = saleCsdw == null ? null : saleCsdw.trim();
	}

	public String getSaleSyz() {
		return saleSyz;
	}

	public void setSaleSyz(String saleSyz) {
		this.saleSyz = saleSyz == null ? null : saleSyz.trim();
	}

	public String getSaleYps() {
		return saleYps;
	}

	public void setSaleYps(String saleYps) {
		this.saleYps = saleYps == null ? null : saleYps.trim();
	}

	public String getSaleMf() {
		return saleMf;
	}

	public void setSaleMf(String saleMf) {
		this.saleMf = saleMf == null ? null : saleMf.trim();
	}

	public String getSaleLy() {
		return saleLy;
	}

	public void setSaleLy(String saleLy) {
		this.saleLy = saleLy == null ? null : saleLy.trim();
	}

	public String getSaleQxd() {
		return saleQxd;
	}

	public void setSaleQxd(String saleQxd) {
		this.saleQxd = saleQxd == null ? null : saleQxd.trim();
	}

	public String getSaleCc() {
		return saleCc;
	}

	public void setSaleCc(String saleCc) {
		this.saleCc = saleCc == null ? null : saleCc.trim();
	}

	public String getSaleJb() {
		return saleJb;
	}

	public void setSaleJb(String saleJb) {
		this.saleJb = saleJb == null ? null : saleJb.trim();
	}

	

	public String getSaleClfs() {
		return saleClfs;
	}

	public void setSaleClfs(String saleClfs) {
		this.saleClfs = saleClfs == null ? null : saleClfs.trim();
	}

	public String getSaleYs() {
		return saleYs;
	}

	public void setSaleYs(String saleYs) {
		this.saleYs = saleYs == null ? null : saleYs.trim();
	}

	public String getSaleXb() {
		return saleXb;
	}

	public void setSaleXb(String saleXb) {
		this.saleXb = saleXb == null ? null : saleXb.trim();
	}

	public String getSaleDzjg() {
		return saleDzjg;
	}

	/**
	 * Unlike the other sale setters this one does not trim, so " 100" is kept with its space and
	 * fails a plain numeric parse.
	 */
	public void setSaleDzjg(String saleDzjg) {
		this.saleDzjg = saleDzjg;
	}

	public String getSalePz1() {
		return salePz1;
	}

	public void setSalePz1(String salePz1) {
		this.salePz1 = salePz1 == null ? null : salePz1.trim();
	}

	public String getSalePz() {
		return salePz;
	}

	public void setSalePz(String salePz) {
		this.salePz = salePz == null ? null : salePz.trim();
	}

	public String getSaleGdh() {
		return saleGdh;
	}

	public void setSaleGdh(String saleGdh) {
		this.saleGdh = saleGdh == null ? null : saleGdh.trim();
	}

	public String getSaleFenlei() {
		return saleFenlei;
	}

	public void setSaleFenlei(String saleFenlei) {
		this.saleFenlei = saleFenlei == null ? null : saleFenlei.trim();
	}

	public String getSaleId() {
		return saleId;
	}

	/**
	 * Trimming means " 15" and "15" end up as equal ids, so lookups by id are not thrown off by
	 * stray whitespace.
	 */
	public void setSaleId(String saleId) {
		this.saleId = saleId == null ? null : saleId.trim();
	}
}
