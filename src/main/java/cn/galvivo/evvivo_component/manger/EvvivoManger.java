/*
 * Keeps a process-wide stack of pages in an enum singleton, with the newest page at the end of the
 * list, and locks the singleton in every method so threads share one consistent list.
 */
package cn.galvivo.evvivo_component.manger;

import cn.galvivo.evvivo_component.bean.EvvivoPage;

import java.util.ArrayList;

import app.util2.StringUtil;

public enum EvvivoManger {
    INSTANCE;

    private static final String TAG = "EvvivoManger";
    private ArrayList<EvvivoPage> evvivoPagesList = new ArrayList<>();


    public void addTopPage(EvvivoPage evvivoPage) {

        synchronized (this) {
            evvivoPagesList.add(evvivoPage);
        }
    }

    public EvvivoPage getTopPage() {

        synchronized (this) {
            if (StringUtil.isNotEmpty(evvivoPagesList)) {
                return evvivoPagesList.get(evvivoPagesList.size() - 1);
            }
        }

        return null;

    }

    public void removeTopPage(){

        synchronized (this) {
            if (StringUtil.isNotEmpty(evvivoPagesList)) {
                evvivoPagesList.remove(evvivoPagesList.size() - 1);
            }
        }

    }

    public void replaceTopPage(EvvivoPage evvivoPage){

        synchronized (this) {
            for (EvvivoPage page : evvivoPagesList) {
                if (page.name.equals(evvivoPage.name)) {
                    // Only the first page with a matching name is removed, and the break is
                    // required because a for-each loop throws ConcurrentModificationException on
                    // the step after a removal.
                    evvivoPagesList.remove(page);
                    break;
                }
            }

            // The new page is appended whether or not a match was found, so a page with a known
            // name moves to the top and an unknown one is pushed.
            evvivoPagesList.add(evvivoPage);
        }

    }

}
