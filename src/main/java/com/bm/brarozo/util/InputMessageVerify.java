/*
 * Validates form input held in User and UserAddress objects before it is used, showing a short
 * Toast with the reason for the first failed rule. Each method walks its fields in a fixed order
 * and returns false at the first failure, so the user sees one message at a time. A null field is
 * skipped entirely, which lets one caller check only the fields its screen fills in, while an
 * empty string counts as missing input. The two static tables serve only the identity-number check
 * digit in verifyUser.
 */
package com.bm.brarozo.util;

import android.content.Context;
import android.widget.Toast;

import com.bm.brarozo.entity.User;
import com.bm.brarozo.entity.UserAddress;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stateless helper: both methods are static and read nothing but their arguments and the two
 * constant tables.
 */
public class InputMessageVerify {

	    /**
	     * Multiplied position by position with the first 17 digits of the identity number; the sum
	     * mod 11 then indexes checkDigit.
	     */
	    private static final int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2}; //十七位数字本体码权重  
	    /**
	     * Indexed by the weighted sum mod 11, so it needs all 11 entries for remainders 0 through
	     * 10.
	     */
	    private static final int[] checkDigit = {1, 0, 88, 9, 8, 7, 6, 5, 4, 3, 2}; //mod11,对应校验码字符值，88 代表 X  


	/**
	 * Returns true only when every non-null field passes; it needs a non-null context, since every
	 * failure shows a Toast with it.
	 */
	public static boolean verifyUser(Context context, User user) {
		if (user.getName() != null) {
			if (user.getName().equals("")) {
				Toast.makeText(context, "请输入用户名！", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (user.getName().length()<2) {
				Toast.makeText(context, "用户名长度不能低于2位！", Toast.LENGTH_SHORT).show();
				return false;
			}
			// Letters, digits and underscore (\w) or the Unicode ideograph ranges are allowed, 2
			// to 6 of them; the regex also rejects names longer than 6, which the length check
			// above lets through.
			Pattern p = Pattern.compile("^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]{2,6}$");
			Matcher m = p.matcher(user.getName());
			if (!m.matches()) {
				Toast.makeText(context, "用户名中不能包含特殊字符！", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		if (user.getTrueName() != null) {
			if (user.getTrueName().equals("")) {
				Toast.makeText(context, "请输入姓名！", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (user.getTrueName().length()<2) {
				Toast.makeText(context, "姓名长度不能低于2位！", Toast.LENGTH_SHORT).show();
				return false;
			}
			// Same character set as the user name, but up to 10 characters.
			Pattern p = Pattern.compile("^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]{2,10}$");
			Matcher m = p.matcher(user.getTrueName());
			if (!m.matches()) {
				Toast.makeText(context, "姓名中不能包含特殊字符！", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		if (user.getEmail() != null) {
			if (user.getEmail().equals("")) {
				Toast.makeText(context, "请输入邮箱！", Toast.LENGTH_SHORT).show();
				return false;
			}
			// Local part is letters, digits, underscore, hyphen or dot; the domain is dotted
			// labels or a bracketed numeric prefix, ending in 2 to 4 letters or 1 to 3 digits and
			// an optional closing bracket.
			Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
			Matcher m = p.matcher(user.getEmail());
			if (!m.matches()) {
				Toast.makeText(context, "您输入的邮箱有误，请重新输入！", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		if (user.getCompany() != null) {
			if (user.getCompany().equals("")) {
				Toast.makeText(context, "请输入公司名称！", Toast.LENGTH_SHORT).show();
				return false;
			}
			// Up to 20 characters of the same set; unlike the name checks there is no separate
			// too-short message, so a one-character entry gets the special-character message.
			Pattern p = Pattern.compile("^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]{2,20}$");
			Matcher m = p.matcher(user.getCompany());
			if (!m.matches()) {
				Toast.makeText(context, "您输入的公司名称中不能包含特殊字符！", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		if (user.getDemand() != null) {
			if (user.getDemand().equals("")) {
				Toast.makeText(context, "请输入需求！", Toast.LENGTH_SHORT).show();
				return false;
			}
			// Up to 30 characters, same set and same short-input behaviour as the company field.
			Pattern p = Pattern.compile("^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]{2,30}$");
			Matcher m = p.matcher(user.getDemand());
			if (!m.matches()) {
				Toast.makeText(context, "您输入的需求中不能包含特殊字符！", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		if (user.getPhone() != null) {
			if (user.getPhone().equals("")) {
				Toast.makeText(context, "请输入手机号！", Toast.LENGTH_SHORT).show();
				return false;
			}else if (user.getPhone().length() <11) {
				Toast.makeText(context, "您输入的手机号有误，请重新输入！", Toast.LENGTH_SHORT).show();
				return false;
			}else {
					// Eleven digits whose first two are 13, 14, 15, 17 or 18; for example
					// 12812345678 has the right length but fails because 12 is not a listed
					// prefix.
					Pattern p = Pattern.compile("^(13[0-9]|14[0-9]|15[0-9]|17[0-9]|18[0-9])\\d{8}$");
			         Matcher m = p.matcher(user.getPhone());
			         if (!m.matches()) {
			        	 Toast.makeText(context,"您输入的手机号有误，请重新输入！", Toast.LENGTH_SHORT).show();
			        	 return false;
					}  
			}
		}
		if (user.getPhone_verifyCody()!=null) {
			if (user.getPhone_verifyCody().equals("")) {
				Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		if (user.getPassword()!=null) {
			if (user.getPassword().equals("")) {
				Toast.makeText(context, "请输入密码！", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (user.getPassword().length()<6) {
				Toast.makeText(context, "密码长度不能低于6位！", Toast.LENGTH_SHORT).show();
				return false;
			}
			// The length check above guarantees at least 6 characters, so each of the following
			// loops compares at least five neighbouring pairs; aaaaaa is rejected here.
			char c[] = user.getPassword().toCharArray(); 
	    	boolean allSame = true;
	    	for(int i=0;i<c.length-1;i++){ 
	    		if(c[i]==c[i+1]){ allSame = true; }
	    		else{ allSame = false; break; }
	    	} if(allSame){
	    		Toast.makeText(context, "密码不能为连续字符或重复字符！", Toast.LENGTH_SHORT).show();
	    		return false;
	    	} 
	    	char c1[] = user.getPassword().toCharArray(); 
	    	// Rejects runs where each character is one code point above the previous, such as
	    	// abcdef or 123456.
	    	boolean allAscending = true;
	    	for(int i=0;i<c1.length-1;i++){ 
	    		if((c[i]+1)==c[i+1]){ allAscending = true; }
	    		else{ allAscending = false; break; }
	    	} if(allAscending){
	    		Toast.makeText(context, "密码不能为连续字符或重复字符！", Toast.LENGTH_SHORT).show();
	    		return false;
	    	}
	    	char c2[] = user.getPassword().toCharArray(); 
	    	// Rejects runs stepping down by one, such as fedcba or 654321.
	    	boolean allDescending = true;
	    	for(int i=0;i<c2.length-1;i++){ 
	    		if((c2[i]-1)==c2[i+1]){ allDescending = true; }
	    		else{ allDescending = false; break; }
	    	} if(allDescending){
	    		Toast.makeText(context, "密码不能为连续字符或重复字符！", Toast.LENGTH_SHORT).show();
	    		return false;
	    	}
			// Caps the password at 10 characters and allows only \w characters; the run checks
			// come first, so abcdefghijk is reported as a run rather than as too long.
			Pattern p = Pattern.compile("^[\\w]{6,10}$");
			Matcher m = p.matcher(user.getPassword());
			if (!m.matches()) {
				Toast.makeText(context, "密码中不能包含特殊字符！", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		if (user.getVerify_password()!=null) {
			if (user.getVerify_password().equals("")) {
				Toast.makeText(context, "请再次输入密码！", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (user.getVerify_password().length()<6) {
				Toast.makeText(context, "密码长度不能低于6位！", Toast.LENGTH_SHORT).show();
				return false;
			}
			char c[] = user.getPassword().toCharArray(); 
	    	boolean allSame = true;
	    	for(int i=0;i<c.length-1;i++){ 
	    		if(c[i]==c[i+1]){ allSame = true; }
	    		else{ allSame = false; break; }
	    	} if(allSame){
	    		Toast.makeText(context, "密码不能为连续字符或重复字符！", Toast.LENGTH_SHORT).show();
	    		return false;
	    	} 
	    	char c1[] = user.getPassword().toCharArray(); 
	    	boolean allAscending = true;
	    	for(int i=0;i<c1.length-1;i++){ 
	    		if((c[i]+1)==c[i+1]){ allAscending = true; }
	    		else{ allAscending = false; break; }
	    	} if(allAscending){
	    		Toast.makeText(context, "密码不能为连续字符或重复字符！", Toast.LENGTH_SHORT).show();
	    		return false;
	    	}
			Pattern p = Pattern.compile("^[\\w]{6,10}$");
			Matcher m = p.matcher(user.getVerify_password());
			if (!m.matches()) {
				Toast.makeText(context, "密码中不能包含特殊字符！", Toast.LENGTH_SHORT).show();
				return false;
			}
			// Equality is checked last, so a second entry that breaks a format rule is reported as
			// that rule rather than as a mismatch.
			if (!user.getVerify_password().equals(user.getPassword())) {
				Toast.makeText(context, "两次密码输入不一致!", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		if (user.getUserName()!=null) {
			if (user.getUserName().equals("")) {
				Toast.makeText(context, "请输入用户名！", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (user.getUserName().length()<2) {
				Toast.makeText(context, "持卡人姓名长度不能低于2位！", Toast.LENGTH_SHORT).show();
				return false;
			}
			// Unlike the other name fields, \w is absent, so any letter, digit or underscore fails
			// and only 2 to 6 ideographs pass.
			Pattern p = Pattern.compile("^[\\u4E00-\\u9FA5\\uF900-\\uFA2D]{2,6}$");
			Matcher m = p.matcher(user.getUserName());
			if (!m.matches()) {
				Toast.makeText(context, "持卡人姓名必须为中文！", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		if (user.getBankName()!=null) {
			if (user.getBankName().equals("")) {
				Toast.makeText(context, "请选择银行！", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		if (user.getBankCode()!=null) {
			if (user.getBankCode().equals("")) {
				Toast.makeText(context, "请输入银行卡卡号！", Toast.LENGTH_SHORT).show();
				return false;
			}
			// Card numbers must be exactly 16 or exactly 19 digits; 17 or 18 digits fail.
			Pattern p = Pattern.compile("^([0-9]{16}|[0-9]{19})$");
			Matcher m = p.matcher(user.getBankCode());
			if (!m.matches()) {
				Toast.makeText(context, "银行卡卡号位数必须为16位或19位！", Toast.LENGTH_SHORT).show();
				return false;
			}
			// Runs only after the digit-count check, so the Luhn object always receives a 16- or
			// 19-digit string.
			if (!new Luhn(user.getBankCode()).check()) {
				Toast.makeText(context, "请输入正确的银行卡卡号！", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		if (user.geteNo()!=null) {
			if (user.geteNo().equals("")) {
				Toast.makeText(context, "请输入身份证号码！", Toast.LENGTH_SHORT).show();
				return false;
			}
			// Only short input is caught here; input longer than 18 characters is rejected by the
			// anchored format regex below.
			if (user.geteNo().length()<18) {
				Toast.makeText(context, "输入的身份证号码位数不能小于18位！", Toast.LENGTH_SHORT).show();
				return false;
			}
			String ID_str=user.geteNo();	
            int id17_total_num=0;
            int id17_yushu=0;

            // The format check must come before the weighted sum: it guarantees the first 17
            // characters are digits, so parseInt below cannot throw.
            //校验字符串是否符合规则格式，格式为17位数字+1位数字或者X
            if(!ID_str.matches("^[0-9]{17}[0-9|X]{1}$")){
            	Toast.makeText(context, "身份证号码不能有特殊字符！", Toast.LENGTH_SHORT).show();
            	 return false;
            }else{
            //前17位加权求和
				for(int i = 0; i < 17; i++) {
					// Each single-character substring is parsed and weighted; a sum of 123 gives
					// remainder 123 % 11 = 2, and checkDigit[2] is 88.
					id17_total_num+=Integer.parseInt(ID_str.substring(i, i + 1)) * weight[i];
				}
				 id17_yushu=id17_total_num%11;
				
				 System.out.println("你是身份证格式是正确的，经过计算你的最后一位是："+checkDigit[id17_yushu]);
				 
				 // The last character is compared as a one-character string, so an X-ending number
				 // goes to the first branch and all others to the digit branch.
				 String strlast = ID_str.substring(ID_str.length()-1,ID_str.length());
				 System.out.println("=======截取身份证号码最后一位======="+strlast);
				 
				 if(strlast.equals("X")){
					 
					 // An X ending passes only when the table value is 88, which in the table
					 // happens only at remainder 2.
					 if(!(checkDigit[id17_yushu]+"").equals("88")){
						  System.out.println("带X的身份证验证失败！");
						  Toast.makeText(context, "请输入正确的身份证号！", Toast.LENGTH_SHORT).show();
		                    return false;
					 }
				 }else{
					 
					 // The table value is turned into its decimal string; with remainder 2 that
					 // string is 88, which no single digit equals, so a digit ending then always
					 // fails.
					 if(!strlast.equals(checkDigit[id17_yushu]+"")){
						
						  System.out.println("身份证号码验证错误！");
						  Toast.makeText(context, "请输入正确的身份证号！", Toast.LENGTH_SHORT).show();
		                    return false;
					 }
				 }
            }
		}
		return true;
	}
	
	/**
	 * Same scheme as verifyUser for shipping addresses: null fields are skipped, the first failing
	 * field shows a Toast and returns false.
	 */
	public static boolean verifyAddress(Context context, UserAddress userAddress) {
		if (userAddress.getConsignee()!=null) {
			if (userAddress.getConsignee().equals("")) {
				Toast.makeText(context, "请输入收货人姓名！", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (userAddress.getConsignee().length()<2) {
				Toast.makeText(context, "收货人姓名长度不能低于2位！", Toast.LENGTH_SHORT).show();
				return false;
			}
			// Consignee names are capped at 5 characters, fewer than the 6 allowed for user names.
			Pattern p = Pattern.compile("^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]{2,5}$");
			Matcher m = p.matcher(userAddress.getConsignee());
			if (!m.matches()) {
				Toast.makeText(context, "收货人姓名中不能包含特殊字符！", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		if (userAddress.getPhone()!=null) {
			if (userAddress.getPhone().equals("")) {
				Toast.makeText(context, "请输入手机号！", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (userAddress.getPhone().length()<11) {
				Toast.makeText(context, "您输入的手机号有误，请重新输入！", Toast.LENGTH_SHORT).show();
				return false;
			}
			// Same 11-digit rule as the user phone check; the length test above only gives short
			// input an early exit with the same message.
			Pattern p = Pattern.compile("^(13[0-9]|14[0-9]|15[0-9]|17[0-9]|18[0-9])\\d{8}$");
			Matcher m = p.matcher(userAddress.getPhone());
	         if (!m.matches()) {
	        	 Toast.makeText(context,"您输入的手机号有误，请重新输入！", Toast.LENGTH_SHORT).show();
	        	 return false;
			}
		}
		if (userAddress.getProvince_city()!=null) {
			if (userAddress.getProvince_city().equals("")) {
				Toast.makeText(context, "请选择省、市、区！", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		if (userAddress.getPostcode() != null) {
			if (userAddress.getPostcode().equals("")) {
				Toast.makeText(context, "请输入邮政编码！", Toast.LENGTH_SHORT).show();
				return false;
			}else {
				if (userAddress.getPostcode().length()<6) {
					Toast.makeText(context, "您输入的邮政编码有误，请重新输入！", Toast.LENGTH_SHORT).show();
					return false;
				}else {
					// Six digits with a nonzero first digit: 100000 passes, 012345 fails; more
					// than six digits also fails here since the length check above only rejects
					// short input.
					Pattern p = Pattern.compile("^[1-9][0-9]{5}$");
			         Matcher m = p.matcher(userAddress.getPostcode());
	
			         if (!m.matches()) {
			        	 Toast.makeText(context,"您输入的邮政编码有误，请重新输入！", Toast.LENGTH_SHORT).show();
			        	 return false;
					}
				}
			}
		}
		if (userAddress.getDetail()!=null) {
			if (userAddress.getDetail().equals("")) {
				Toast.makeText(context, "请输入详细地址信息！", Toast.LENGTH_SHORT).show();
				return false;
			}
			// Allows 1 to 50 ideographs or \w characters, so spaces, hyphens and other punctuation
			// in an address are rejected.
			Pattern p = Pattern.compile("^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]{1,50}$");
			Matcher m = p.matcher(userAddress.getDetail());
			if (!m.matches()) {
				Toast.makeText(context, "详细地址中不能包含特殊字符！", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		return true;
	}
	  
}
