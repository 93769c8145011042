/*
 * Lists the class names from R.array.activity_000_classes in a one-column grid, each row titled
 * through a string resource and opening its class when tapped. onCreate attaches an adapter that
 * binds every row with getEntryTitle and sends taps to open. open loads the class by name: an
 * Activity subclass is started with an explicit intent, and any other class is built with its
 * no-argument constructor and handed this activity through runIntent(Context).
 */
package com.ixlerel.dev397790.app670927;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The launcher: one row for each entry of R.array.activity_000_classes.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new ColumnGridLayoutManager(this, 1));
        list.setAdapter(new EntryAdapter(getResources().getStringArray(R.array.activity_000_classes)));
    }

    /** Starts an activity entry, or runs an entry that is not an activity. */
    void open(String className) {
        try {
            Class<?> entry = Class.forName(className);
            if (Activity.class.isAssignableFrom(entry)) {
                startActivity(new Intent(this, entry));
            } else {
                // A class lacking a no-argument constructor or a public runIntent(Context) method
                // ends in the IllegalStateException below.
                entry.getMethod("runIntent", Context.class).invoke(entry.getDeclaredConstructor().newInstance(), this);
            }
        } catch (ReflectiveOperationException e) {
            // Exceptions thrown inside runIntent arrive wrapped as InvocationTargetException, so
            // they too end up here and crash the tap.
            throw new IllegalStateException("Cannot open " + className, e);
        }
    }

    String getEntryTitle(String className) {
        // For "a.b.AboutActivity" the lookup is string AboutActivity_activity_title; a name
        // without a dot is used whole, and getIdentifier's 0 shows the bare name.
        String name = className.substring(className.lastIndexOf('.') + 1);
        int id = getResources().getIdentifier(name + "_activity_title", "string", getPackageName());
        return id == 0 ? name : getString(id);
    }

    private final class EntryAdapter extends RecyclerView.Adapter<EntryHolder> {
        private final String[] classNames;

        EntryAdapter(String[] classNames) {
            this.classNames = classNames;
        }

        @Override
        public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EntryHolder((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.main_row, parent, false));
        }

        @Override
        public void onBindViewHolder(EntryHolder holder, int position) {
            final String className = classNames[position];
            holder.title.setText(getEntryTitle(className));
            // The listener is reset on every bind, so a recycled row opens the class of its new
            // position.
            holder.title.setOnClickListener(v -> open(className));
        }

        @Override
        public int getItemCount() {
            return classNames.length;
        }
    }

    private static final class EntryHolder extends RecyclerView.ViewHolder {
        final TextView title;

        EntryHolder(TextView title) {
            super(title);
            this.title = title;
        }
    }
}
