/*
 * Implements b_2. b() closes parent.main's END-side drawer if it is open and then asks the parent
 * to show the logout dialog. a() does nothing.
 */
package ir.vallaren.wow.Activity;

import android.view.Gravity;

import c.a.a.b_2;

class LogoutReveal implements b_2 {

    final LogoutClick parent;

    @Override
    public void a() {
    }

    @Override
    public void b() {
        if(parent.main.drawerLayout.isDrawerOpen(Gravity.END)) {
            parent.main.drawerLayout.closeDrawer(Gravity.END);
        }
        parent.showLogoutDialog();
    }

     LogoutReveal(final LogoutClick parent) {
        this.parent=parent;
    }
}
