/*
 * Extends DialerFragment, uses the frg_dialer layout and wires its keypad. Digit, star and hash
 * clicks all go to buildNumber with the pressed view. Backspace goes to back(view) and the call
 * key to call(). A long press on 0 calls plus(view). The root view is kept so that findViewById
 * can work before and after the fragment is attached.
 */
package mellaria.mobi.views.call;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import mellaria.mobi.R;

public final class DialerFragment_ extends DialerFragment
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned by onCreateView; findViewById searches only inside it.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped only during onCreate, so the listener registered in init_ goes
        // to this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null instead of throwing when called before onCreateView, so early lookups find
        // nothing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes priority; the layout is inflated only when that
        // view is null. attachToRoot is false because the fragment manager adds the view to the
        // container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frg_dialer, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notification comes after super.onViewCreated, so DialerFragment.onViewCreated still
        // sees edtNumber as null.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        edtNumber = ((TextView) hasViews.findViewById(R.id.dialer_edtNumber));
        {
            // Every key is checked for null, so a key missing from the layout is skipped without
            // error. All twelve keys share buildNumber, so the pressed key can be told only from
            // the view passed in.
            View view = hasViews.findViewById(R.id.dialer_btn_1);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DialerFragment_.this.buildNumber(view);
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.dialer_btn_2);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DialerFragment_.this.buildNumber(view);
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.dialer_btn_3);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DialerFragment_.this.buildNumber(view);
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.dialer_btn_4);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DialerFragment_.this.buildNumber(view);
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.dialer_btn_5);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DialerFragment_.this.buildNumber(view);
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.dialer_btn_6);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DialerFragment_.this.buildNumber(view);
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.dialer_btn_7);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DialerFragment_.this.buildNumber(view);
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.dialer_btn_8);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DialerFragment_.this.buildNumber(view);
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.dialer_btn_9);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DialerFragment_.this.buildNumber(view);
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.dialer_btn_0);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DialerFragment_.this.buildNumber(view);
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.dialer_btn_star);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DialerFragment_.this.buildNumber(view);
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.dialer_btn_hash);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DialerFragment_.this.buildNumber(view);
                    }
                });
            }
        }
        {
            // Backspace passes its own view to back().
            View view = hasViews.findViewById(R.id.dialer_btn_backspace);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DialerFragment_.this.back(view);
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.dialer_btn_call);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The call key passes no view.
                        DialerFragment_.this.call();
                    }
                });
            }
        }
        {
            // Key 0 also gets a long-click listener. Returning true consumes the long press, so
            // the click does not also send 0 to buildNumber.
            View view = hasViews.findViewById(R.id.dialer_btn_0);
            if (view != null) {
                view.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        DialerFragment_.this.plus(view);
                        return true;
                    }
                });
            }
        }
        // Runs after edtNumber and every listener are set.
        bind();
    }
}
