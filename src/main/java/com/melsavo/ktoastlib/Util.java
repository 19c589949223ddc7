package com.melsavo.ktoastlib;

public class Util {
   // Display time in ms: 1000 up to 10 characters, else 30 ms a character, the length rounded to the nearest ten.
   public static int toastTime(String text){

       int length = text.length();
       int extra;

       if(length<=10) return 1000;

       extra = length % 10;

       if(extra >= 5){
           extra = (length + 10) - extra;
           return extra * 30;
       }else {
           extra = length - extra;
           return extra * 30;
       }




   }
}
