/*
 * Task list subfile that records when it was last seen and refreshes through a shared handler
 * list. When opened inside a Desktop parent that is on frame index 1, init stores the current
 * system time as ulohyLastVisit.
 */
package sk.galsato.esocrm.subfile.impl;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import sk.galsato.esocrm.Desktop;
import sk.galsato.esocrm.subfile.InitRequest;
import sk.galsato.esocrm.subfile.Subfile;
import sk.galsato.esocrm.subfile.handlers.RefreshSH;
import sk.galsato.esocrm.subfile.handlers.SubfileHandler;
import sk.galsato.esocrm.util.DateTimeUtil;
import sk.galsato.esocrm.util.PreferenceUtil;

public class Subulohy extends Subfile {

	/**
	 * A single static list, returned by resume to every instance.
	 */
	private static ArrayList<SubfileHandler> lst = new ArrayList<SubfileHandler>();
	static {
		lst.add(RefreshSH.getSingleton());
	}

	@Override
	public void init(Activity view, InitRequest request, String viewName) {
		super.init(view, request, viewName);
		updateLastVisit(view);
	}

	private void updateLastVisit(Activity view) {
		// Without a parent activity nothing is recorded. The parent is cast to Desktop, so any
		// other parent type fails the cast.
		if (view.getParent() != null) {
			Desktop desktop = (Desktop) view.getParent();
			if (desktop.getFrameIndex() == 1) {
				PreferenceUtil.putCalendar("ulohyLastVisit",
						DateTimeUtil.getSystemCalendar(), getContext());
			}
		}
	}

	@Override
	public List<SubfileHandler> resume() {
		return lst;
	}
}
