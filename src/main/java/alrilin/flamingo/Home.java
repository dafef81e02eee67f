/*
 * Hosts the order screen. The order form fragment goes into the frame only on first creation,
 * because on recreation the fragment manager restores it. The cart button adds the cart fragment
 * on top with a back-stack entry, so Back returns to the form.
 */
package alrilin.flamingo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class Home extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.HomeFrame, new main_home()).commit();
        }

        // the cart goes over the order form, which keeps the order being built
        findViewById(R.id.cmdCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction().add(R.id.HomeFrame, new CartFragment()).addToBackStack(null).commit();
            }
        });
    }
}
