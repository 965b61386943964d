/*
 * Inflates activity_base and, on first creation only, puts DiagnosticsFragment into the container
 * when the extra asks for it. Any other or missing extra leaves the container empty.
 */
package eu.ralvara.app.activity;

import android.os.Bundle;
import android.view.MenuItem;

import eu.ralvara.app.R;
import eu.ralvara.app.fragment.DiagnosticsFragment;

/**
 * Hosts one screen outside the main screen in R.id.container, named by the extra "fragment"
 * ("diagnostics" from the settings). The Up arrow goes back through the screens opened here.
 */
public class BaseActivity extends ServiceConnectedActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null && "diagnostics".equals(getIntent().getStringExtra("fragment")))
        {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, DiagnosticsFragment.newInstance(), "diagnostics")
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // onBackPressed pops the fragment back stack, or finishes the activity when the stack
            // is empty.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
