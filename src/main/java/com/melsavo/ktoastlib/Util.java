package com.melsavo.ktoastlib;

public class Util {
   // Display time in ms: 30 ms per character, length rounded to the nearest ten.
   public static int toastTime(String str){

       int length = str.length();
       int extra;

       // Up to 10 characters always gets a flat 1000 ms, so an empty string gives 1000.
       if(length<=10) return 1000;

       extra = length % 10;

       // Remainder 5 or more rounds up: 17 characters become 20, giving 600 ms; 14 becomes 10,
       // giving 300 ms.
       if(extra >= 5){
           extra = (length + 10) - extra;
           return extra * 30;
       }else {
           extra = length - extra;
           return extra * 30;
       }




   }
}
