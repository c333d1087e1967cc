/*
 * Shows a menu of six buttons that open the registration screens, each one launched with a par_1
 * code in its intent. Codes 1 to 4 open Registrac_1, and codes 5 and 6 open Registrac_4. All six
 * buttons share one click handler, which this activity provides, and that handler chooses the
 * target by the clicked view's id.
 */
package app.ge.mgs.distribucB;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import app.ge.mgs.distribucb.R;

public class Registracions extends FragmentActivity implements View.OnClickListener {
    Button bt_reg_regioni,bt_momc_kt2,bt_pr_jg,bt_pr_dg,bt_saqon,bt_saqon_Sh;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registrac);
        bt_reg_regioni=(Button)findViewById(R.id.bt_rg_region);
        bt_momc_kt2=(Button)findViewById(R.id.bt_rg_momc_kt2);
        bt_pr_jg=(Button)findViewById(R.id.bt_rg_pr_jg);
        bt_pr_dg=(Button)findViewById(R.id.bt_rg_pr_dg);
        bt_saqon=(Button)findViewById(R.id.bt_rg_saqon);
        bt_saqon_Sh=(Button)findViewById(R.id.bt_rg_saqon_sh);
        bt_reg_regioni.setOnClickListener(this);
        bt_momc_kt2.setOnClickListener(this);
        bt_pr_jg.setOnClickListener(this);
        bt_pr_dg.setOnClickListener(this);
        bt_saqon.setOnClickListener(this);
        bt_saqon_Sh.setOnClickListener(this);
    }
    protected void onResume() {
        super.onResume();
    }
    protected void setFragmentTitle(String title) {
        setTitle(title);
        getActionBar().setTitle(title);

    }

    @Override
    public void onClick(View v) {
        // Each case builds a new intent, so every tap starts a new instance of the target screen.
        switch (v.getId()) {
            case R.id.bt_rg_region: {
                Intent it = new Intent(this, Registrac_1.class);
                it.putExtra("par_1", 1);
                startActivity(it);
                break;
            }
            case R.id.bt_rg_momc_kt2: {
                Intent it = new Intent(this, Registrac_1.class);
                it.putExtra("par_1", 2);
                startActivity(it);
                break;
            }
            case R.id.bt_rg_pr_jg: {
                Intent it = new Intent(this, Registrac_1.class);
                it.putExtra("par_1", 3);
                startActivity(it);
                break;
            }
            case R.id.bt_rg_pr_dg: {
                Intent it = new Intent(this, Registrac_1.class);
                it.putExtra("par_1", 4);
                startActivity(it);
                break;
            }
            // Registrac_4 gives a title and loads element lists only for codes 5 and 6, the two
            // codes sent from here.
            case R.id.bt_rg_saqon: {
                Intent it = new Intent(this, Registrac_4.class);
                it.putExtra("par_1", 5);
                startActivity(it);
                break;
            }
            case R.id.bt_rg_saqon_sh: {
                Intent it = new Intent(this, Registrac_4.class);
                it.putExtra("par_1", 6);
                startActivity(it);
                break;
            }

        }
    }




}
