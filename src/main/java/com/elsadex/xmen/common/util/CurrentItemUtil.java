/*
 * Joins one ten-item page of the array with commas. A middle page counts from zero, 0 or a page
 * past the end gives the first page, and the page count itself gives the last: with 25 items, page
 * 1 yields items 10–19, pages 2 and 3 yield 20–24.
 */
package com.elsadex.xmen.common.util;

public class CurrentItemUtil {
	public static String page(int currentPage,String[] array){
		String currentItem = "";
		int pageSize = 10;
		int x = 0;
		int y = 0;
		int allPages = 0;
		int x2 = array.length;
		if (x2 % pageSize == 0) {
			allPages = x2/pageSize;
		}else{
			allPages = x2/pageSize +1 ;
		}
		if (currentPage == 0 || currentPage > allPages) {
			x = 0;
			if ((currentPage + 1) == allPages) {
				y=x2-1;
			}else{
				y = Math.min(pageSize, x2) -1;
			}
		}else if(currentPage>0 && currentPage < allPages){
			x=currentPage * pageSize;
			if (x2 % pageSize == 0) {
				y=(currentPage+1)*pageSize-1;
			}else{
				if ((currentPage+1) == allPages) {
					y = x2-1;
				}else{
					y=(currentPage+1)*pageSize-1;
				}
			}
		}else if (currentPage == allPages) {
			x=(currentPage-1)*pageSize;
			if (x2 % pageSize == 0) {
				y = currentPage*pageSize -1 ;
			}else{
				y = x2-1;
			}
		}
		// An empty array gives y = -1, so the loop is skipped and "" is returned.
		for (int i = x; i <= y; i++) {
			currentItem = currentItem + array[i];
			if (i<y) {
				currentItem = currentItem + ",";
			}
		} 
		return currentItem;
	}
}
