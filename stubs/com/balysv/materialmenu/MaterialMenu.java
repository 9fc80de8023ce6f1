// Stands in for material-menu's com.balysv.materialmenu.MaterialMenu (not served by any registry):
// something showing a menu icon state.
package com.balysv.materialmenu;

public interface MaterialMenu {

    void setState(MaterialMenuDrawable.IconState state);

    MaterialMenuDrawable.IconState getState();
}
