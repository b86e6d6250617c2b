/*
 * Map list controller contract; LayeredMapController needs setData before initList, which reads
 * that data.
 */
package com.solvavex.solitaire.worldtour.listcontroller;

import java.util.List;

public interface IMapController<T> {
	void setData(List<T> data);
	void initList(int visibleIndex);
	void showList();
	void onDestroy();
	void unlockScroll();
}
