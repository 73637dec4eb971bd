package ir.vallaren.wow.Activity;

import android.view.Gravity;

import c.a.a.b_2;

class Main$8$1 implements b_2 {

    final Main$8 this$1;

    @Override
    public void a() {
    }

    @Override
    public void b() {
        if(this$1.main.drawerLayout.isDrawerOpen(Gravity.END)) {
            this$1.main.drawerLayout.closeDrawer(Gravity.END);
        }
        // The logout prompt opens whether or not the Gravity.END check passes.
        this$1.showLogoutDialog();
    }

     Main$8$1(final Main$8 this$1) {
        this.this$1=this$1;
    }
}
