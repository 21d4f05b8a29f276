package com.DraroZa.Activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.DraroZa.R

class splash_activity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_layout)

        // The 3500 ms wait runs on a separate thread so the splash layout stays drawn, then
        // MainActivity replaces the splash, unless the user has left it.
        val thread : Thread = object : Thread(){
            override fun run() {
                try{
                    sleep(3500)
                    if (isFinishing) return
                    val intent = Intent(baseContext,MainActivity::class.java)
                    startActivity(intent)
                    finish()
                }catch (e : Exception){
                    e.printStackTrace()
                }
            }
        }
        thread.start()
    }
}
