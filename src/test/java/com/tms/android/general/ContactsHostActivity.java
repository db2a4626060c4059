package com.tms.android.general;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.tms.android.R;

/**
 * Test host for the Contacts tab, doing what its hosts (CustomerActivity, CarrierActivity, ...) do:
 * it shows a ContactListFragment for the "data" extra and hands the add item to addContact().
 * The hosts themselves belong to other parts.
 */
public class ContactsHostActivity extends AppCompatActivity {
    ContactListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.McLeod);
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(R.id.activity_content);
        setContentView(frame);
        fragment = new ContactListFragment();
        fragment.setFunctionalArea("C");
        getSupportFragmentManager().beginTransaction().add(R.id.activity_content, fragment).commitNow();
        fragment.setCanAddPermission("com.tms.client.loadmaster.ar.EntryCustomer", "contactPanel:contactGrid:buttonAdd");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            fragment.addContact();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
