/*
 * Sets up the toolbar and navigation host, then installs a type-B VmDispenseProcessor on the
 * shared event hub from App. VerticalFragment later reads this processor through the same ev.
 * Button clicks routed here go to the fragment in the foreground, and only a VerticalFragment acts
 * on them.
 */
package com.lorrirex.vm.disp.test;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.lorrirex.vending.comm.VendingEvents;
import com.lorrirex.vending.comm.vmdispense.VmDispenseProcessor;
import com.lorrirex.vending.utils.Const;
import com.lorrirex.vm.disp.test.databinding.AppActivityBinding;

public class AppActivity extends AppCompatActivity {
    private AppBarConfiguration appBarConfiguration;
    private AppActivityBinding binding;

    private VendingEvents ev;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AppActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar);

        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_main);
        // The whole navigation graph is used to build the app-bar configuration.
        appBarConfiguration = new AppBarConfiguration.Builder(navController.getGraph()).build();
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);


        // The cast requires the application class to be App, and App.onCreate must already have
        // set ev.
        ev = ((App)getApplication()).getEv();
        // Replaces the dispenser processor each time the activity is created; VerticalFragment
        // reads it back through ev.vmDispenser.get().
        ev.vmDispenser.set(new VmDispenseProcessor(ev,(App)getApplication(), Const.TYPE_B));
    }

    public Fragment getForegroundFragment() {
        // The nav host fragment's child fragment manager holds the current destination.
        Fragment navHostFragment = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main);
        if (navHostFragment == null) return null;
        // Index 0 is taken as the visible destination; an empty list throws
        // IndexOutOfBoundsException.
        return navHostFragment.getChildFragmentManager().getFragments().get(0);
    }

    public void onClick(View  v) {
        Fragment fragment = getForegroundFragment();

        // Only a VerticalFragment receives the click.
        if(fragment instanceof VerticalFragment) {
            VerticalFragment frag = (VerticalFragment) fragment;
            frag.onClick(v);
        } else if(fragment instanceof  HorizontalFragment) {
            // Horizontal layout is not handled
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_main);
        // Falls back to the default handling when the navigation controller has nothing to go back
        // to.
        return NavigationUI.navigateUp(navController, appBarConfiguration) || super.onSupportNavigateUp();
    }
}
