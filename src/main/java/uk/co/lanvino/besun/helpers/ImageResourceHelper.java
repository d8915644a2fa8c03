/*
 * Maps a numeric weather condition id to drawable resources: a large icon and a full background,
 * each in a day or night variant, plus a small icon without a variant. Every mapping is a chain of
 * id ranges and single ids checked in order, where the first match returns. Ids that match nothing
 * fall through to a default drawable.
 */
package uk.co.lanvino.besun.helpers;

import uk.co.lanvino.besun.R;

public class ImageResourceHelper  {

    public enum ImageType {DAY, NIGHT}

    /**
     * Ranges in the DAY branch: 200-232 plus 901, 960 and 961 are storm; 300-321 and 500 are light
     * rain; 501-531 are heavy rain; 600-601 light snow; 602-612 and 620-622 heavy snow; 615-616
     * rain with snow; 701-781 fog; 800-804 sky and cloud levels; 900 tornado; 906 hail.
     */
    public static int getImageIcon(int weatherId, ImageType type){
        if(type == ImageType.DAY){

            // Because each matching branch returns at once, the order of checks decides any
            // overlap; for example 500 stops here on light rain before the 501-531 range is tried.
            if((weatherId >= 200 && weatherId <= 232) || (weatherId == 901) ||(weatherId==960) || (weatherId==961)){
                return R.drawable.stormday;
            }if((weatherId >= 300 && weatherId <= 321) || (weatherId==500)){
                return R.drawable.lightrainday;
            }if(weatherId >=501 && weatherId <= 531){
                return R.drawable.cloudyrain;
            } if(weatherId==600 || weatherId==601){
                return R.drawable.lightsnowday;
            } if((weatherId >= 602 && weatherId <= 612) || (weatherId >=620 && weatherId <=622)){
                return R.drawable.heavysnowday;
            }if(weatherId==615 || weatherId==616){
                return R.drawable.rainsnowday;
            } if((weatherId >=701 && weatherId <= 781)){
                return R.drawable.fogday;
            }
            if(weatherId==800){
                return R.drawable.clearskyday;
            } if(weatherId==801){
                return R.drawable.fewcloudsday;
            }if(weatherId==802){
                return R.drawable.scatteredcloudsday;
            } if(weatherId==803 || weatherId==804){
                return R.drawable.overcoastcloudsday;
            }
            if(weatherId==900){
                return R.drawable.tornadoday;
            }
            if(weatherId==906){
                return R.drawable.hailday;
            }
        }else if(type == ImageType.NIGHT){

            // The NIGHT branch uses the same ranges as the DAY branch, but only storm, light rain,
            // clear, few-cloud and scattered-cloud ids get night drawables; the other ids return
            // the same drawables as the day branch.
            if((weatherId >= 200 && weatherId <= 232) || (weatherId==901 || weatherId==960 || weatherId==961)){
                return R.drawable.stormnight;
            }if((weatherId >= 300 && weatherId <= 321) || weatherId==500){
                return R.drawable.lightrainnight;
            }if(weatherId >=501 && weatherId <= 531){
                return R.drawable.cloudyrain;
            } if(weatherId==600 || weatherId==601){
                return R.drawable.lightsnowday;
            } if((weatherId >= 602 && weatherId <= 612) || (weatherId >=620 && weatherId <=622)){
                return R.drawable.heavysnowday;
            }if(weatherId==615 || weatherId==616) {
                return R.drawable.rainsnowday;
            } if((weatherId >=701 && weatherId <= 781)){
                return R.drawable.fogday;
            }if(weatherId==800){
                return R.drawable.clearskynight;
            } if(weatherId==801){
                return R.drawable.fewcloudsnight;
            }if(weatherId==802){
                return R.drawable.scatteredcloudsnight;
            } if(weatherId==803 || weatherId==804){
                return R.drawable.overcoastcloudsday;
            }
            if(weatherId==900){
                return R.drawable.tornadoday;
            }
            if(weatherId==906){
                return R.drawable.hailday;
            }
        }

        // Reached for any id outside all ranges, such as 100 or 950, and also when type is null,
        // since neither branch runs.
        return R.drawable.unknownday;

    }


    /**
     * Uses the same id ranges as getImageIcon, but groups them into fewer backgrounds.
     */
    public static int getImageBackground(int weatherId, ImageType type){
        if(type == ImageType.DAY){



            if((weatherId >= 200 && weatherId <= 232) || (weatherId==901 || weatherId==960 || weatherId==961)){
                return R.drawable.bgstormday;
            }if((weatherId >= 300 && weatherId <= 321) || weatherId==500 || (weatherId >=501 && weatherId <= 531) || (weatherId == 600 || weatherId==601) ||((weatherId >= 602 && weatherId <= 612) || (weatherId >=620 && weatherId <=622))  || (weatherId==615 || weatherId==616)){
                return R.drawable.bgrainday;
            } if((weatherId >=701 && weatherId <= 781)){
                return R.drawable.bgfogday;

            } if(weatherId==800){
                return R.drawable.bgclearday;
            } if(weatherId==801){
                return R.drawable.bgcloudday;
            }if(weatherId==802){
                return R.drawable.bgscatteredday;
            } if(weatherId==803 || weatherId==804){
                return R.drawable.bgovercoastday;
            }if(weatherId==900){
                return R.drawable.bgcloudday;
            }
            if(weatherId==906){
                return R.drawable.bgcloudday;
            }
        }else if(type == ImageType.NIGHT){

            if((weatherId >= 200 && weatherId <= 232) || (weatherId==901 || weatherId==960 || weatherId==961)){
                return R.drawable.bgstormnight;
            }if((weatherId >= 300 && weatherId <= 321) || weatherId==500){
                return R.drawable.bgrainnight;
            }if(weatherId >=501 && weatherId <= 531){
                return R.drawable.bgrainnight;
            } if(weatherId==600 || weatherId==601){
                return R.drawable.bgcloudnight;
            } if((weatherId >= 602 && weatherId <= 612) || (weatherId >=620 && weatherId <=622)){
                return R.drawable.bgcloudnight;
            }if(weatherId==615 || weatherId==616) {
                return R.drawable.bgcloudnight;
            } if((weatherId >=701 && weatherId <= 781)){
                return R.drawable.bgfognight;
            }if(weatherId==800){
                return R.drawable.bgclearnight;
            } if(weatherId==801){
                return R.drawable.bgcloudnight;
            }if(weatherId==802){
                return R.drawable.bgcloudnight;
            } if(weatherId==803 || weatherId==804){
                return R.drawable.bgovercoastnight;
            }
            if(weatherId==900){
                return R.drawable.bgcloudnight;
            }
            if(weatherId==906){
                return R.drawable.bgcloudnight;
            }
        }

       // Neutral background for unmatched ids or a null type.
       return R.drawable.bgneutral;

    }


    /**
     * One icon per condition group with no day/night split. Fog, tornado and unmatched ids all
     * give smunknown. Because every branch, including the final else, assigns icon, the result
     * always comes from the chain.
     */
    public static int getSimpleIcon(int weatherId) {

        int icon = R.drawable.smrain;

        if((weatherId >= 200 && weatherId <= 232) || (weatherId==901 || weatherId==960 || weatherId==961)){
            icon =  R.drawable.smstorm;
        } else if((weatherId >= 300 && weatherId <= 321) || weatherId==500 || (weatherId >=501 && weatherId <= 531)){
            icon =  R.drawable.smrain;
        } else if(weatherId==600 || weatherId==601 || (weatherId >= 602 && weatherId <= 612) || (weatherId >=620 && weatherId <=622) || weatherId==615 || weatherId==616){
            icon =  R.drawable.smsnow;
        } else if(weatherId >=701 && weatherId <= 781){
            icon =  R.drawable.smunknown;
        } else if(weatherId==800){
            icon =  R.drawable.smclearday;
        } else if(weatherId==801){
            icon =  R.drawable.smsomeclouds;
        } else if(weatherId==802){
            icon =  R.drawable.smscattered;
        } else if(weatherId==803 || weatherId==804){
            icon =  R.drawable.smoverclouds;
        }else if(weatherId==900){
            icon =  R.drawable.smunknown;
        } else if(weatherId==906){
            icon =  R.drawable.smhail;
        } else{
            icon =  R.drawable.smunknown;
        }

        return icon;

    }

}
